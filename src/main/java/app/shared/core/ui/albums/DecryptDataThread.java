package app.shared.core.ui.albums;

import app.album.ui.ShareDecryptThread;
import app.shared.core.model.crypto.FileDecryptor;

import ws.cysano.im.ui.albums.ShareActivity;

/**
 * Decrypts the items to share into temp files (ShareDecryptThread).
 */
public class DecryptDataThread extends ShareDecryptThread {

	public DecryptDataThread(ShareActivity activity, FileDecryptor decryptor) {
		super(activity, decryptor);
	}
}
