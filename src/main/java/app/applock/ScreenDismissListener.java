/*
 * Click handler for a lock-screen dialog button that dismisses its dialog and leaves the
 * lock-screen activity as it is.
 */
package app.applock;

import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.applockmanager.AppLockScreenActivity;

public class ScreenDismissListener implements View.OnClickListener{
	public final AppLockScreenActivity activity;
	public final CustomDialog dialog;

	public ScreenDismissListener(AppLockScreenActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();

	}
}
