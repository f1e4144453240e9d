package app.album.ui;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.SelectAlbumActivity;

public class DialogOkListener implements android.view.View.OnClickListener {
	public final CustomDialog dialog;
	public final SelectAlbumHandler handler;

	public DialogOkListener(SelectAlbumHandler handler, CustomDialog dialog) {
		this.handler = handler;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismisses only while still showing; goes back to the screen named by backTag in either
		// case.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		SelectAlbumActivity.accessReturnToActivity(handler.activity, SelectAlbumActivity.getBackTag(handler.activity));
	}
}
