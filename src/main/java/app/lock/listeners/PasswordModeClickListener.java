/*
 * On click, shows move dialog 5 when the password screen has one or more albums and dialog 3
 * otherwise, without changing any visibility flag.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.SetPasswordsActivity;

public class PasswordModeClickListener implements View.OnClickListener {

	public final SetPasswordsActivity activity;

	public PasswordModeClickListener(SetPasswordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (SetPasswordsActivity.getAlbumCount(activity) > 0) {
            activity.showMoveDialog(5);
        } else {
            activity.showMoveDialog(3);
        }
	}

}
