package app.shared.core.ui.albums;

import app.album.ui.ShareExitClickListener;

import ws.cysano.im.ui.albums.ShareActivity;

/**
 * "OK" of the "no friends to send to" notice: the share screen closes (ShareExitClickListener).
 */
public class NoFriendsOkListener extends ShareExitClickListener {

	public NoFriendsOkListener(ShareActivity activity) {
		super(activity);
	}
}
