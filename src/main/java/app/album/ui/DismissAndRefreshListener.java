/*
 * Button handler that first closes the given dialog and then reopens the new-album dialog through
 * the activity held by the create-album listener.
 */
package app.album.ui;

import android.view.View;
import android.view.View.OnClickListener;

import app.ui.dialog2.CustomDialog;

public class DismissAndRefreshListener implements OnClickListener {
	public final CreateAlbumClickListener listener;
	public final CustomDialog dialog;

	public DismissAndRefreshListener(CreateAlbumClickListener listener, CustomDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		listener.activity.showNewAlbumDialog();
	}
}
