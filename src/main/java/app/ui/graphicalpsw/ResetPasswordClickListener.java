/*
 * Dialog button on the pattern-entry screen that opens the super-password reset flow, tagged
 * from=resetpwd. The result comes back to the still-open screen under request code 2, and the
 * dialog is closed after the launch.
 */
package app.ui.graphicalpsw;

import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public class ResetPasswordClickListener implements View.OnClickListener {
		public final DrawDotLockActivity activity;
		public final CustomDialog dialog;

		public ResetPasswordClickListener(DrawDotLockActivity activity, CustomDialog dialog) {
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
