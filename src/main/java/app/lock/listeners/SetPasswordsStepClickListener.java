/*
 * Click listener that always shows move dialog 3 on the password settings screen, whatever the
 * album count or visibility state.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.SetPasswordsActivity;

public class SetPasswordsStepClickListener implements View.OnClickListener {

	public final SetPasswordsActivity activity;

	public SetPasswordsStepClickListener(SetPasswordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showMoveDialog(3);
	}

}
