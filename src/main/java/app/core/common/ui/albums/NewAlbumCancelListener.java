package app.core.common.ui.albums;

import app.album.ui.DismissListener;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.AlbumsActivity1;

/**
 * Cancel of the new-album dialog (which does not close itself): DismissListener under the name
 * the albums screen uses.
 */
public class NewAlbumCancelListener extends DismissListener {
	public NewAlbumCancelListener(AlbumsActivity1 activity, CustomDialog dialog) {
		super(activity, dialog);
	}
}
