/*
 * Wraps a native AES-CBC routine for byte arrays, either deriving a 16-byte key and IV from a key
 * string through CryptoHelper or taking both directly from the caller. The mode number chooses the
 * IV source and the sameBlock flag passed to the native call. Modes 1 and 2 also record the last
 * 16 bytes of the ciphertext in the static chainIv, which later mode 2 and 3 calls use as their
 * IV. Because chainIv is static, the order of calls across the whole program decides which IV a
 * chained call gets. Failures are logged and reported as null.
 */
package app.crypto.file;

import app.core.FileLog;
import app.core.callback.CryptoHelper;
import app.util.Logger;

import ws.cysano.im.model.local_crypto.NativeAESCrypto;

public class AesCipher {
	public NativeAESCrypto nativeAes;

	/**
	 * Shared by every instance: mode 2 and 3 calls pass this array itself as the IV, and modes 1
	 * and 2 overwrite it after each call.
	 */
	public static byte[] chainIv = new byte[16];

	public AesCipher() {
		nativeAes = new NativeAESCrypto();
	}

	/**
	 * Mode 4 falls into the final branch, so it uses the derived IV with sameBlock true and leaves
	 * chainIv untouched.
	 */
	public byte[] decryptWithKey(byte[] ciphertext, String key) {
		return decryptMode(ciphertext, key, 4);
	}

	public byte[] encryptWithKey(byte[] src, String key) {
		return encryptMode(src, key, 4);
	}

	public byte[] decryptMode(byte[] ciphertext, String key, int mode) {
		if (ciphertext == null || ciphertext.length == 0) {
			Logger.error("decrypt", "encrypted data empty!");
			FileLog.logStackTrace();
			return null;
		}

		if (key.equalsIgnoreCase("TempKey")) {
			return decryptTempKey(ciphertext);
		}

		byte[] plainText = null;

		try {
			byte[] aesKey = new byte[16];
			byte[] aesIv = new byte[16];

			new CryptoHelper().deriveKeyAndIv(aesKey, aesIv, key);

			// Mode table: 1 uses the derived IV with sameBlock false; 2 uses chainIv with false; 3
			// uses chainIv with true; any other value uses the derived IV with true.
			boolean sameBlock;

			if (mode == 1) {
				sameBlock = false;
			} else if (mode == 2) {
				aesIv = chainIv;
				sameBlock = false;
			} else if (mode == 3) {
				aesIv = chainIv;
				sameBlock = true;
			} else {
				sameBlock = true;
			}

			plainText = nativeAes.CBCSplitDecrypt(ciphertext,
					ciphertext.length, aesIv, aesKey, aesKey.length, sameBlock);

			// modes 1 and 2 keep the last cipher block as the IV for the next call
			if (mode == 1 || mode == 2) {
				// When decrypting, the chained block comes from the input ciphertext, the same
				// bytes that encryption recorded from its output, so paired calls made in the same
				// order stay in step. If this copy throws, the exception is caught and the
				// plainText already set by the native call is still returned.
				System.arraycopy(ciphertext, ciphertext.length - chainIv.length,
						chainIv, 0, chainIv.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AES_CRYPTO", "decrypt failed!");
		}

		return plainText;
	}

	public byte[] encryptMode(byte[] src, String key, int mode) {
		if (src == null || src.length == 0) {
			Logger.error("encrypt", "src empty!");
			FileLog.logStackTrace();
			return null;
		}

		if (key.equalsIgnoreCase("TempKey")) {
			return encryptTempKey(src);
		}

		byte[] ciphertext = null;

		try {
			byte[] aesKey = new byte[16];
			byte[] aesIv = new byte[16];

			new CryptoHelper().deriveKeyAndIv(aesKey, aesIv, key);

			boolean sameBlock;

			if (mode == 1) {
				sameBlock = false;
			} else if (mode == 2) {
				aesIv = chainIv;
				sameBlock = false;
			} else if (mode == 3) {
				aesIv = chainIv;
				sameBlock = true;
			} else {
				sameBlock = true;
			}

			ciphertext = nativeAes.CBCSplitEncrypt(src, src.length, aesIv,
					aesKey, aesKey.length, sameBlock);

			// modes 1 and 2 keep the last cipher block as the IV for the next call
			if (mode == 1 || mode == 2) {
				System.arraycopy(ciphertext, ciphertext.length - chainIv.length,
						chainIv, 0, chainIv.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AES_CRYPTO", "encrypt failed!");
		}

		return ciphertext;
	}

	public byte[] decryptTempKey(byte[] ciphertext) {

		return null;
	}

	public byte[] encryptTempKey(byte[] src) {

		return null;
	}

	/**
	 * Uses the caller's key and IV as given, always with sameBlock true, and neither reads nor
	 * updates chainIv. Exceptions are printed and turn into a null result.
	 */
	public byte[] decryptWithIv(byte[] src, byte[] aesKey, byte[] aesIv) {
		if (src == null || src.length == 0) {
			Logger.error("iosdecrypt", "encrypted data empty!");
			FileLog.logStackTrace();
			return null;
		}

		if (aesKey == null || aesIv == null) {
			Logger.error("iosdecrypt", "key or iv empty!");
			FileLog.logStackTrace();
			return null;
		}

		byte[] ciphertext = null;

		try {
			boolean sameBlock = true;

			ciphertext = nativeAes.CBCSplitDecrypt(src, src.length, aesIv,
					aesKey, aesKey.length, sameBlock);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ciphertext;
	}

	public byte[] encryptWithIv(byte[] src, byte[] aesKey, byte[] aesIv) {
		if (src == null || src.length == 0) {
			Logger.error("iosencrypt", "src empty!");
			FileLog.logStackTrace();
			return null;
		}

		if (aesKey == null || aesIv == null) {
			Logger.error("iosencrypt", "key or iv empty!");
			FileLog.logStackTrace();
			return null;
		}

		byte[] ciphertext = null;

		try {
			boolean sameBlock = true;

			ciphertext = nativeAes.CBCSplitEncrypt(src, src.length, aesIv,
					aesKey, aesKey.length, sameBlock);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ciphertext;
	}
}
