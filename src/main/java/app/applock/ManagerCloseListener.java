/*
 * Click handler for a manager-screen dialog button that closes the dialog it was built with and
 * does nothing else.
 */
package app.applock;

import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;

public class ManagerCloseListener implements View.OnClickListener {
	public final AppLockManagerActivity activity;
	public final CustomDialog dialog;

	public ManagerCloseListener(AppLockManagerActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
