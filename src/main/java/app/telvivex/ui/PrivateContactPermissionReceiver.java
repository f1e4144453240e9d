/*
 * Broadcast receiver for the contact permission screen that acts only on the
 * set-private-number-param action. A reply with command tag 8 and error code 0 finishes the
 * activity. If the loading dialog was showing, that reply also closes it, sets the screen's number
 * to status 1 and removes the number from the phone number manager. Any other reply for that
 * action saves voicemail settings for the current user when its status flag is true.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.ui.telvivex.PrivateContactPermissionActivity;

public class PrivateContactPermissionReceiver extends BroadcastReceiver {

	public final PrivateContactPermissionActivity activity;

	public PrivateContactPermissionReceiver(PrivateContactPermissionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {
			int tag = intent.getIntExtra("command_tag", 0);
			// A missing errCode reads as -1, so only an explicit 0 counts as success.
			if (tag == 8 && intent.getIntExtra("errCode", -1) == 0) {
				// The manager is updated only while the dialog is showing, but finish() runs
				// either way.
				if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
					AppState.getInstance().getPhoneNumberManager().updateStatus(activity.phoneNumber, 1);
					AppState.getInstance().getPhoneNumberManager().removePhoneNumber(activity.phoneNumber);
				}
				activity.finish();
			} else {
				if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {
					boolean isOperationFlag = intent.getBooleanExtra("param_staus", false);
					if (isOperationFlag) {
						TelviVexTableOperation.updateVoicemailSettings(String.valueOf(AppState.getInstance().getUserId()), PrivateContactPermissionActivity.getPhoneBean(activity));
					}
				}
			}
		}
	}
}
