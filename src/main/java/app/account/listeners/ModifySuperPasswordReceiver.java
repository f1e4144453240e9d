/*
 * Turns two broadcast results into actions on the super-password confirm-email screen, and closes
 * the progress dialog first in both cases. When a cancel of the super-password setup returns 0, it
 * clears the re-setting flag and leaves by one of three routes chosen from shared app state. If
 * isCallActive is set it goes back to the welcome screen; if isSwitching is set it returns
 * RESULT_OK; otherwise it calls onSuperPasswordDone. When the confirmed-email query returns 0, it
 * reloads settings and clears the file cache. Any other code leads to a cloud recovery or to
 * dialog 5, depending on which request flag is set.
 */
package app.account.listeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.ActivityStack;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.FileUtils;

import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.my_account.ModifySuperPasswordConfirmEmailActivity;

public class ModifySuperPasswordReceiver extends BroadcastReceiver {

	public final ModifySuperPasswordConfirmEmailActivity activity;

	public ModifySuperPasswordReceiver(ModifySuperPasswordConfirmEmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD".equals(intent.getAction())) {
			if ((ModifySuperPasswordConfirmEmailActivity.getProgressDialog(activity) != null) && (ModifySuperPasswordConfirmEmailActivity.getProgressDialog(activity).isShowing())) {
				ModifySuperPasswordConfirmEmailActivity.getProgressDialog(activity).dismiss();
			}
			// A missing extra reads as -1, so it never counts as a success; a non-zero cancel
			// result does nothing beyond closing the dialog.
			int errCode = intent.getIntExtra("errCode", -1);
			if (errCode == 0) {
				SettingDatabase.saveSetting(SettingPrefs.isReSettingSuperPasswordKey, false, activity);
				// isCallActive is tested before isSwitching, so when both are true only the
				// welcome-screen route runs and isSwitching stays set.
				if (ModifySuperPasswordConfirmEmailActivity.getAppState(activity).isCallActive) {
					ActivityStack.getInstance().finishAll();
					// The flag is reset here so that later results do not take this route again.
					ModifySuperPasswordConfirmEmailActivity.getAppState(activity).isCallActive = false;
					Intent loginIntent = new Intent(activity, WelcomeActivity.class);
					activity.startActivity(loginIntent);
					activity.finish();
				} else if (ModifySuperPasswordConfirmEmailActivity.getAppState(activity).isSwitching) {
					activity.setResult(Activity.RESULT_OK);
					ModifySuperPasswordConfirmEmailActivity.getAppState(activity).isSwitching = false;
					activity.finish();
				} else {
					ModifySuperPasswordConfirmEmailActivity.onSuperPasswordDone(activity);
				}
			}
		} else if ("ws.cysano.im.model.constant.GET.CONFIRMED_EMAIL".equals(intent.getAction())) {
			if ((ModifySuperPasswordConfirmEmailActivity.getProgressDialog(activity) != null) && (ModifySuperPasswordConfirmEmailActivity.getProgressDialog(activity).isShowing())) {
				ModifySuperPasswordConfirmEmailActivity.getProgressDialog(activity).dismiss();
			}
			int errCode = intent.getIntExtra("errCode", -1);
			if (errCode == 0) {
				activity.reloadSettings(context);
				FileUtils.clearCache(activity);
			} else {
				// The recover flag is checked first and is not cleared in this branch, while the
				// setup flag is cleared before dialog 5 opens.
				if (ModifySuperPasswordConfirmEmailActivity.isRecoverRequested(activity)) {
					ModifySuperPasswordConfirmEmailActivity.recoverCloud(activity);
				} else if (ModifySuperPasswordConfirmEmailActivity.isSetupRequested(activity)) {
					ModifySuperPasswordConfirmEmailActivity.setSetupRequested(activity, false);
					ModifySuperPasswordConfirmEmailActivity.showDialog(activity, 5);
				}
			}

		}
	}
}
