/*
 * Handles messages for the email confirmation screen. Message 22 restores the previous email on
 * the profile. Message 14 carries an update response: it either saves the profile and closes the
 * screen with RESULT_OK, or rolls the email back.
 */
package app.lock.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.JucoreAdp.Types.DataStructs.UpdateProfileResponse;
import ws.cysano.im.ui.others.EmailSetActivity;
import ws.cysano.im.ui.others.EmailSetConfirmActivity;

public class EmailSetConfirmHandler extends Handler {

	public final EmailSetConfirmActivity activity;

	public EmailSetConfirmHandler(EmailSetConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 22:
			// The rollback is skipped when there is no profile.
			if (EmailSetConfirmActivity.getMyProfile(activity) != null) {
                EmailSetConfirmActivity.getMyProfile(activity).email = EmailSetConfirmActivity.getOldEmail(activity);
            }
			break;
		case 14:
			Bundle data = msg.getData();
			// The response is read from the bundle under the key updateProfileResponse; this case
			// expects it to be present and the profile to be non-null.
			UpdateProfileResponse updateProfileResponse = (UpdateProfileResponse) data
					.getSerializable("updateProfileResponse");
			if (updateProfileResponse.errCode == 0) { // 联网更新成功
				Intent intent = new Intent(activity, EmailSetActivity.class);
				// The profile is saved locally only after the server reports error code 0.
				EmailSetConfirmActivity.getMyProfile(activity).save(
						activity);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else { // 联网更新失败
				EmailSetConfirmActivity.getMyProfile(activity).email = EmailSetConfirmActivity.getOldEmail(activity);
			}
			break;
		default:
			break;
		}
	}

}
