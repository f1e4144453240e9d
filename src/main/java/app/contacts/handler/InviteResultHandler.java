/*
 * Receives the invite link as message 0 for SelectPhoneActivity and closes its progress dialog. A
 * single selected phone gets the formatted invite text directly, through openChat when useSimCard
 * is set and through sendMessage otherwise. Any other selection is handed to SendSmsActivity
 * together with the link, numbers and names. The activity finishes on both paths, and an empty
 * link leaves it open.
 */
package app.contacts.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.analytics.GaReporter;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;
import ws.cysano.im.ui.contacts.SelectPhoneActivity;
import ws.cysano.im.ui.contacts.SendSmsActivity;
import ws.cysano.sentry.R;

public class InviteResultHandler extends Handler {
	public final SelectPhoneActivity activity;

	public InviteResultHandler(SelectPhoneActivity _act) {
		super();
		this.activity=_act;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0) {
			if (SelectPhoneActivity.getProgressDialog(activity) != null
					&& SelectPhoneActivity.getProgressDialog(activity).isShowing()) {
				SelectPhoneActivity.getProgressDialog(activity).dismiss();
			}
			Bundle data = msg.getData();
			String deviceID = data.getString("deviceID");
			// An empty link stops here after the dialog is closed, and the activity stays open.
			if (!DateTextUtil.isEmpty(deviceID)) {
				int selectedCount = SelectPhoneActivity.getSelectedCount(activity);
			
				// The direct path needs one selection and exactly one phone in the list; for
				// example, one selection with two listed phones takes the SendSmsActivity path.
				if (selectedCount == 1 && SelectPhoneActivity.getPhones(activity).size() == 1) {
					String messageContent = activity
							.getResources()
							.getString(
									R.string.invite_message_content);
					String message_content = String.format(
							messageContent, deviceID);
					if (PhoneCallUtil.useSimCard) {
						PhoneCallUtil.openChat(activity,
								SelectPhoneActivity.getPhones(activity).get(0),
								message_content);
					} else {
						PhoneCallUtil.sendMessage(SelectPhoneActivity.getPhones(activity).get(0),
								message_content, activity);
					}
					activity.finish();
				} else {
					if (deviceID.length() > 16) {
						GaReporter.logEventIfNotNull(activity,
								"error",
								"auto_add_friend_id_null",
								null, 0L);
					}
					Intent intent = new Intent(activity,
							SendSmsActivity.class);
					int count = SelectPhoneActivity.getSelectedCount(activity);
					// Both arrays are sized by the selected count and sent as the phones and names
					// extras.
					String[] numbers = SelectPhoneActivity.getPhoneArray(activity,count);
					String[] alias = SelectPhoneActivity.getNameArray(activity,SelectPhoneActivity.getSelectedCount(activity));
					intent.putExtra("deviceID", deviceID);
					intent.putExtra("phones", numbers);
					intent.putExtra("names", alias);
					activity.startActivity(intent);
					activity.finish();
				}

			}
		}
	}
}
