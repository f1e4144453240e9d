package app.base.im.ui.listeners;

import android.view.View;

import ws.cysano.im.ui.others.SetPasswordsActivity;

/**
 * Deactivation, "move the hidden albums to the visible ones?" answered no: the albums stay
 * hidden and the last question (deactivate, dialog 3) follows.
 */
public class HideAlbumClickListener implements View.OnClickListener {

	public final SetPasswordsActivity activity;

	public HideAlbumClickListener(SetPasswordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SetPasswordsActivity.setAlbumsVisible(activity, false);
		activity.showMoveDialog(3);
	}
}
