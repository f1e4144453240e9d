/*
 * Dialog button on the lock-settings screen that opens the super-password alert screen without
 * waiting for a result, then dismisses the dialog. The lock-settings screen stays underneath.
 */
package app.ui.graphicalpsw;

import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;

public class SetSuperPasswordAlertClickListener implements View.OnClickListener {
	public final SetLockActivity activity;
	public final CustomDialog dialog;

	public SetSuperPasswordAlertClickListener(SetLockActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		Intent setupActivity = new Intent(activity, SetSuperPasswordAlertActivity.class);
		activity.startActivity(setupActivity);
		dialog.dismiss();
	}
}
