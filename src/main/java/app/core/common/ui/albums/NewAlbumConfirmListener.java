package app.core.common.ui.albums;

import android.widget.EditText;

import app.album.ui.CreateAlbumClickListener;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.AlbumsActivity1;

/**
 * OK of the new-album dialog: CreateAlbumClickListener under the name the albums screen uses.
 */
public class NewAlbumConfirmListener extends CreateAlbumClickListener {
	public NewAlbumConfirmListener(AlbumsActivity1 activity, EditText nameInput, CustomDialog dialog) {
		super(activity, nameInput, dialog);
	}
}
