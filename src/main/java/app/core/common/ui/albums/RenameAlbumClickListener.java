package app.core.common.ui.albums;

import android.widget.EditText;

import app.album.ui.RenameAlbumListener;
import ws.cysano.im.ui.albums.AlbumsActivity1;

/**
 * OK of the rename-album dialog: RenameAlbumListener under the name the albums screen uses.
 */
public class RenameAlbumClickListener extends RenameAlbumListener {
	public RenameAlbumClickListener(AlbumsActivity1 activity, EditText nameEdit, String oldName) {
		super(activity, nameEdit, oldName);
	}
}
