/*
 * Thin facade over LocalCrypto: each method builds a new LocalCrypto and delegates, always passing
 * the same trailing argument "0". It covers encrypted file writes, decrypting stored pictures to
 * bytes or to a scaled Bitmap, and string and byte-array conversion.
 */
package k.a.a.h.crypto;

import android.graphics.Bitmap;

import app.core.callback.LocalCrypto;

public class CipherWrapper {

	public CipherWrapper() {
	}

	public boolean saveBytes(byte[] dat, String filePath) {
		LocalCrypto crypt=new LocalCrypto();
		// Returns the boolean LocalCrypto reports for the write.
		return crypt.writeEncryptedBytes(dat, filePath, "0");
	}

	public byte[] decodeToBytes(String filePath, int width, int height) {
		LocalCrypto crypt=new LocalCrypto();
		return crypt.decryptPicToByte(filePath, "0");
	}

	public Bitmap decodeBitmap(String filePath, int width, int height) {
		LocalCrypto crypt=new LocalCrypto();
		return crypt.decryptPicScaled(filePath, width, height, "0");
	}

	public String encryptString(String text) {
		LocalCrypto crypt=new LocalCrypto();
		return crypt.encryptTextWithKey(text,"0");
	}

	public String decryptString(String encryptedText) {
		LocalCrypto crypt=new LocalCrypto();
		return crypt.decryptTextWithKey(encryptedText,"0");
	}

	public byte[] decryptBytes(byte[] bytesToDecrypt) {
		LocalCrypto crypt=new LocalCrypto();
		return crypt.encryptBytesWithKey(bytesToDecrypt, "0");
	}

	public byte[] encryptBytes(byte[] bytesToDecrypt) {
		LocalCrypto crypt=new LocalCrypto();
		return crypt.decryptBytesWithKey(bytesToDecrypt, "0");
	}
}
