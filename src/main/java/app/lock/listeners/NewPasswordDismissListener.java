/*
 * Closes the CustomDialog given at construction when the view is clicked. The NewPasswordActivity
 * reference is kept in a field but onClick does not read it.
 */
package app.lock.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.others.NewPasswordActivity;

// Anonymous View.OnClickListener for NewPasswordActivity.
// Dismisses the CustomDialog on tap.
public class NewPasswordDismissListener implements View.OnClickListener {

	public final NewPasswordActivity activity;
	public final CustomDialog dialog;

	public NewPasswordDismissListener(NewPasswordActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
