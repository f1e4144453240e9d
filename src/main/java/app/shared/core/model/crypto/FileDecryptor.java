package app.shared.core.model.crypto;

import android.graphics.Bitmap;

import app.core.callback.LocalCrypto;

/**
 * The device's file crypto (LocalCrypto) under the name the album share screens use.
 */
public class FileDecryptor extends LocalCrypto {

	/** Decrypts the picture at path, scaled for a width x height view (0 for full size). */
	public Bitmap decryptBitmap(String path, int width, int height, int id) {
		return decryptPicWithId(path, width, height, id);
	}
}
