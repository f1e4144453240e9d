package app.shared.core.ui.albums;

import app.album.ui.ShareFileDeleteThread;

import ws.cysano.im.ui.albums.ShareActivity;

/**
 * Leaving the share screen by the back key: the decrypted temp files are deleted
 * (ShareFileDeleteThread).
 */
public class BackKeyThread extends ShareFileDeleteThread {

	public BackKeyThread(ShareActivity activity) {
		super(activity);
	}
}
