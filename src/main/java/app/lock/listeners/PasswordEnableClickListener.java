/*
 * On click, marks albums as visible. It then shows move dialog 5 when the screen reports at least
 * one album, and dialog 3 otherwise.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.SetPasswordsActivity;

public class PasswordEnableClickListener implements View.OnClickListener {

	public final SetPasswordsActivity activity;

	public PasswordEnableClickListener(SetPasswordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SetPasswordsActivity.setAlbumsVisible(activity, true);
        // A count of 0 or less selects dialog 3.
        if (SetPasswordsActivity.getAlbumCount(activity) > 0) {
            activity.showMoveDialog(5);
        } else {
            activity.showMoveDialog(3);
        }
	}

}
