/*
 * Confirms the account-destroy dialog by checking the typed password with the fragment. On a
 * match, it closes the dialog and then either opens the destroy-account screen or shows another
 * fragment dialog, depending on the account state. A wrong password leaves the dialog open and
 * shows a warning.
 */
package app.lock.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.my_account.DestroyAccountActivity;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.sentry.R;

public class DestroyAccountClickListener implements android.view.View.OnClickListener {

	public final MoreFragment fragment;
	public final EditText input;
	public final CustomDialog dialog;

	public DestroyAccountClickListener(MoreFragment fragment, EditText input, CustomDialog dialog) {
		this.fragment = fragment;
		this.input = input;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String password = input.getText().toString();
		if (fragment.verifyPassword(password)) {
			dialog.dismiss();
			// Only account state 0 goes on to the destroy screen; any other state shows dialog 11
			// instead.
			if (MoreFragment.accessAccountState(fragment) == 0) {

				final Intent intent = new Intent();
				intent.setClass(fragment.getActivity(),
						DestroyAccountActivity.class);
				fragment.startActivity(intent);

			} else {
				fragment.showDialog(11);
			}
		} else {
			
			// The password dialog is not dismissed on this path, so the user can retype after
			// closing the warning.
			final CustomDialog dialog2 = new CustomDialog(fragment.getActivity());
			dialog2.setTitle(R.string.info);
			dialog2.showMessage(fragment.getString(R.string.Key_5174_login_password_box_warning));
			dialog2.showSingleButton(R.string.more_activity_rate_ok, null);
			dialog2.show();
		}
	}

}
