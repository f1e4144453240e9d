package app.core.common.ui.albums;

import app.album.ui.AlbumRenameListener;
import ws.cysano.im.ui.albums.AlbumsActivity1;

/**
 * The albums screen's confirm dialog listener: AlbumRenameListener under the name the screen uses.
 */
public class AlbumConfirmListener extends AlbumRenameListener {
	public AlbumConfirmListener(AlbumsActivity1 activity) {
		super(activity);
	}
}
