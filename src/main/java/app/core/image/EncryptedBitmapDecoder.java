package app.core.image;

import android.graphics.Bitmap;

import app.core.callback.LocalCrypto;

/**
 * Decodes the chat's stored images, which LocalCrypto encrypted with the account id as key. A width
 * or height of 0 samples by the file size; null on failure.
 */
public class EncryptedBitmapDecoder {
	private final LocalCrypto crypto = new LocalCrypto();

	public Bitmap decodeBitmap(String path, int width, int height, int authorityId) {
		return crypto.decryptPicWithId(path, width, height, authorityId);
	}

	public Bitmap decodeThumbnail(String path, int width, int height, int authorityId) {
		return crypto.decryptThumbWithId(path, width, height, authorityId);
	}
}
