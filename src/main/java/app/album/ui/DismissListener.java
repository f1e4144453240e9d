/*
 * Click handler for a custom dialog button in the albums screen that dismisses the dialog passed
 * at construction.
 */
package app.album.ui;

import android.view.View;
import android.view.View.OnClickListener;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.AlbumsActivity1;

public class DismissListener implements OnClickListener {
	public final AlbumsActivity1 activity;
	public final CustomDialog dialog;

	public DismissListener(AlbumsActivity1 activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
