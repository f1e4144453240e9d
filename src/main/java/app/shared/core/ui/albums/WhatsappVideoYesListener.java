package app.shared.core.ui.albums;

import app.album.ui.ShareTagClickListener;

import ws.cysano.im.ui.albums.ShareActivity;

/**
 * "Yes" of the unsecured-sharing warning: shares to the chosen destination
 * (ShareTagClickListener).
 */
public class WhatsappVideoYesListener extends ShareTagClickListener {

	public WhatsappVideoYesListener(ShareActivity activity, String destination) {
		super(activity, destination);
	}
}
