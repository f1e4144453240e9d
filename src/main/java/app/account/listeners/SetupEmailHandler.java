/*
 * Dispatches UI messages for the email setup screen. Code 50 shows the confirm button, 60 puts the
 * seconds from arg1 into the countdown text, 30 finishes the activity, and 16 is ignored. Code 32
 * carries an errCode in arg1 and first closes the progress dialog. Then 0 blanks the bound-email
 * setting and submits the super password, 60320 shows tip 6, and any other code shows tip 7.
 */
package app.account.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.my_account.SetupEmailActivity;

public class SetupEmailHandler extends Handler {

	public final SetupEmailActivity activity;

	public SetupEmailHandler(SetupEmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 50:
				SetupEmailActivity.getConfirmButton(activity).setVisibility(View.VISIBLE);
				break;
			case 30: {
				activity.finish();
				break;
			}

			case 16: {
				break;
			}
			case 60: {
				int sec = msg.arg1;
				SetupEmailActivity.getAccountTimeText(activity).setText(String.valueOf(sec));
				break;
			}
			case 32: {
				if ((SetupEmailActivity.getProgressDialog(activity) != null) && (SetupEmailActivity.getProgressDialog(activity).isShowing())) {
					SetupEmailActivity.getProgressDialog(activity).dismiss();
				}

				int errCode = msg.arg1;
				if (errCode == 0) {
					// The bound email is reset to an empty string before submitSuperPassword runs.
					SettingDatabase.saveSetting(SettingPrefs.bindedEmailKey, "", activity);
					SetupEmailActivity.submitSuperPassword(activity);
				} else if (errCode == 60320) {
					SetupEmailActivity.showTipFrom(activity, 6);
				} else {
					SetupEmailActivity.showTipFrom(activity, 7);
				}

				break;
			}
			default: {
				break;
			}
		}
	}

}
