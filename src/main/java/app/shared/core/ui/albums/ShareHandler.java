package app.shared.core.ui.albums;

import app.album.ui.ShareFinishHandler;

import ws.cysano.im.ui.albums.ShareActivity;

/**
 * The share screen's handler (ShareFinishHandler): a missing source file (6) closes the screen.
 */
public class ShareHandler extends ShareFinishHandler {

	public ShareHandler(ShareActivity activity) {
		super(activity);
	}
}
