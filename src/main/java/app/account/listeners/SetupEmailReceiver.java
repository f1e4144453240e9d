/*
 * Handles two broadcast results for the email setup screen. When setting the super password
 * returns 0, the progress dialog stays up and uploadKey starts a KeyUploadTask. Every other code
 * closes the dialog and shows a tip instead. A space URL result always closes the dialog. Only a 0
 * result then saves the trimmed email as the link email and opens ConfirmEmailActivity for a
 * result under request code 5.
 */
package app.account.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.login.listeners.KeyUploadTask;

import ws.cysano.im.ui.my_account.ConfirmEmailActivity;
import ws.cysano.im.ui.my_account.SetupEmailActivity;

public class SetupEmailReceiver extends BroadcastReceiver {
	public final SetupEmailActivity activity;

	public SetupEmailReceiver(SetupEmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ws.cysano.im.model.constant.SET_SUPERPASSWORD".equals(intent.getAction())) {
			// A missing errCode reads as -1 and falls to default, which shows tip 7.
			int errCode = intent.getIntExtra("errCode", -1);
			switch (errCode) {
				case 0:
					// The dialog is not dismissed in this case, so it stays visible while the key
					// upload runs.
					uploadKey();
					break;
				// 80303, 80301 and 80860 close the dialog and show tips 2, 1 and 3; any other code
				// closes the dialog and shows tip 7.
				case 80303:
					if ((SetupEmailActivity.getProgressDialog(activity) != null) && (SetupEmailActivity.getProgressDialog(activity).isShowing())) {
						SetupEmailActivity.getProgressDialog(activity).dismiss();
					}
					SetupEmailActivity.showTipFrom(activity, 2);
					break;
				case 80301:
					if ((SetupEmailActivity.getProgressDialog(activity) != null) && (SetupEmailActivity.getProgressDialog(activity).isShowing())) {
						SetupEmailActivity.getProgressDialog(activity).dismiss();
					}
					SetupEmailActivity.showTipFrom(activity, 1);
					break;
				case 80860:
					if ((SetupEmailActivity.getProgressDialog(activity) != null) && (SetupEmailActivity.getProgressDialog(activity).isShowing())) {
						SetupEmailActivity.getProgressDialog(activity).dismiss();
					}
					SetupEmailActivity.showTipFrom(activity, 3);
					break;
				default:
					if ((SetupEmailActivity.getProgressDialog(activity) != null) && (SetupEmailActivity.getProgressDialog(activity).isShowing())) {
						SetupEmailActivity.getProgressDialog(activity).dismiss();
					}
					SetupEmailActivity.showTipFrom(activity, 7);
					break;
			}
		} else if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
			if ((SetupEmailActivity.getProgressDialog(activity) != null) && (SetupEmailActivity.getProgressDialog(activity).isShowing())) {
				SetupEmailActivity.getProgressDialog(activity).dismiss();
			}
			int errCode = intent.getIntExtra("errCode", -1);
			if (errCode != 0)
				return;
			// The link email is stored trimmed but not lowercased, unlike the address that
			// uploadKey sends.
			SettingDatabase.saveSetting(SettingPrefs.linkEmailKey, SetupEmailActivity.getEmailInput(activity).getText().toString().trim(), activity);
			Intent confirmIntent = new Intent();
			confirmIntent.setClass(activity, ConfirmEmailActivity.class);
			activity.startActivityForResult(confirmIntent, 5);
		}
	}

	private void uploadKey() {
		String credential = AppState.getInstance().sessionToken;
		String addr = SetupEmailActivity.getEmailInput(activity).getText().toString().trim().toLowerCase();
		new KeyUploadTask(activity, credential, addr).start();
	}
}
