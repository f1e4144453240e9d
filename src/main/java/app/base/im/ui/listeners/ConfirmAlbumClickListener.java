package app.base.im.ui.listeners;

import android.view.View;

import ws.cysano.im.ui.others.SetPasswordsActivity;

/**
 * Deactivation, "move the hidden albums to the visible ones?" answered yes: the albums are
 * marked to be moved and the last question (deactivate, dialog 3) follows.
 */
public class ConfirmAlbumClickListener implements View.OnClickListener {

	public final SetPasswordsActivity activity;

	public ConfirmAlbumClickListener(SetPasswordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SetPasswordsActivity.setAlbumsVisible(activity, true);
		activity.showMoveDialog(3);
	}
}
