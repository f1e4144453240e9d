package app.shared.core.ui.albums;

import app.album.ui.ShareCleanupThread;

import ws.cysano.im.ui.albums.ShareActivity;

/**
 * Back from the email contact picker: the temp pictures are deleted once the mail app has had
 * time to read them (ShareCleanupThread).
 */
public class ContactReturnThread extends ShareCleanupThread {

	public ContactReturnThread(ShareActivity activity) {
		super(activity);
	}
}
