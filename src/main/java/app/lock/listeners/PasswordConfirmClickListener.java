/*
 * On click, marks contacts as visible on the password settings screen, then shows its move dialog
 * 3.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.SetPasswordsActivity;

public class PasswordConfirmClickListener implements View.OnClickListener {

	public final SetPasswordsActivity activity;

	public PasswordConfirmClickListener(SetPasswordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SetPasswordsActivity.setContactsVisible(activity, true);
		activity.showMoveDialog(3);
	}

}
