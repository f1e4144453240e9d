/*
 * Click handler for a lock-settings dialog button that dismisses the dialog passed in at
 * construction and nothing more.
 */
package app.applock;

import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.applockmanager.AppLockSettingActivity;

public class SettingDismissListener implements View.OnClickListener{
	public final AppLockSettingActivity activity;
	public final CustomDialog dialog;

	public SettingDismissListener(AppLockSettingActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
