/*
 * Dialog button on the lock-settings screen that starts the super-password reset with
 * from=resetpwd and request code 2. The result returns to that screen, and the dialog is dismissed
 * after the launch.
 */
package app.ui.graphicalpsw;

import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public class ResetPasswordFirstClickListener implements View.OnClickListener {
    public final SetLockActivity activity;
	public final CustomDialog dialog;

	public ResetPasswordFirstClickListener(SetLockActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent resetActivity = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
		resetActivity.putExtra("from", "resetpwd");
		activity.startActivityForResult(resetActivity, 2);
		dialog.dismiss();
	}
}
