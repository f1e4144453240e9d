package app.shared.core.ui.albums;

import app.album.ui.ShareCloseClickListener;

import ws.cysano.im.ui.albums.ShareActivity;

/**
 * "No" of the unsecured-sharing warning: nothing is shared and the share screen closes
 * (ShareCloseClickListener).
 */
public class WhatsappPicNoListener extends ShareCloseClickListener {

	public WhatsappPicNoListener(ShareActivity activity) {
		super(activity);
	}
}
