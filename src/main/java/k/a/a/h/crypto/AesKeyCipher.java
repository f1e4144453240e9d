/*
 * Turns a text key into a 16-byte AES key and uses AesCipher's PKCS7 methods to encrypt bytes into
 * URL-safe, unwrapped Base64 text and to decrypt such text back into bytes.
 */
package k.a.a.h.crypto;

import android.util.Base64;

import app.util.DateTextUtil;

public class AesKeyCipher {
	
	public AesKeyCipher() {
		
	}
	
	public String encryptToBase64(String keyString, byte[] data) {
		String result = "";
		if (DateTextUtil.isEmpty(keyString) || data == null || data.length == 0) {
			return result;
		}
		// The key is the string's bytes in the platform default charset, cut or zero-filled to 16:
		// "abc" gives 3 key bytes followed by 13 zero bytes, and only the first 16 bytes of a
		// longer string are used.
		final int macBytesLen = 16;
		byte[] keyByte = new byte[macBytesLen];
		byte[] keyBytes = keyString.getBytes();
		int keyLen = Math.min(macBytesLen, keyBytes.length);
		for (int i=0;i<keyLen;i++) {
			keyByte[i] = keyBytes[i];
		}
		AesCipher aesAction = new AesCipher();
		byte[] packedBytes = aesAction.encryptAesPkcs7(data, keyByte);
		
		// A failed encryption leaves the result as the empty string, not null.
		if (packedBytes != null) {
			result = Base64.encodeToString(packedBytes, Base64.URL_SAFE | Base64.NO_WRAP);
		}
		return result;
	}
	
	public byte[] decryptFromBase64(String keyString, String packetStr) {
		byte[] result = null;
		if (DateTextUtil.isEmpty(keyString) || DateTextUtil.isEmpty(packetStr)) {
			return null;
		}
		
		final int macBytesLen = 16;
		byte[] keyByte = new byte[macBytesLen];
		byte[] keyBytes = keyString.getBytes();
		int keyLen = Math.min(macBytesLen, keyBytes.length);
		for (int i=0;i<keyLen;i++) {
			keyByte[i] = keyBytes[i];
		}
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
		// here; a cipher failure instead yields null.
		byte[] dataBytes = Base64.decode(packetStr, Base64.URL_SAFE | Base64.NO_WRAP);
		if (dataBytes != null) {
			AesCipher aesAction = new AesCipher();
			result = aesAction.decryptAesPkcs7(dataBytes, keyByte);
		}
		
		return result;
	}
}
