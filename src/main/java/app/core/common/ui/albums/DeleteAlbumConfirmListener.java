package app.core.common.ui.albums;

import app.album.ui.AlbumDeleteListener;
import ws.cysano.im.ui.albums.AlbumsActivity1;

/**
 * OK of the delete-album dialog: AlbumDeleteListener under the name the albums screen uses.
 */
public class DeleteAlbumConfirmListener extends AlbumDeleteListener {
	public DeleteAlbumConfirmListener(AlbumsActivity1 activity) {
		super(activity);
	}
}
