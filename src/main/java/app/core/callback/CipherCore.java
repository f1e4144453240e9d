package app.core.callback;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.core.AppState;
import app.util.Logger;

/**
 * AES/CBC under an account's key (the key id is the account id's text, see CryptoHelper), under
 * given key material, or under a given key and IV. A long buffer is encrypted in blocks, each with
 * a position mode: 1 first, 2 middle, 3 last, 4 single. Only the last and the single block are
 * padded (PKCS5); the first and middle ones must be whole AES blocks. Every block after the first
 * chains on the last cipher block of the one before, kept per direction by this instance.
 */
public class CipherCore {
	private final byte[] encChainIv = new byte[16];
	private final byte[] decChainIv = new byte[16];

	/** The signed-in account's key. */
	public byte[] encryptBytes(byte[] data) {
		return encryptBytesWithKey(data, currentKeyId());
	}

	public byte[] decryptBytes(byte[] data) {
		return decryptBytesWithKey(data, currentKeyId());
	}

	public byte[] encryptBytesWithKey(byte[] data, String keyId) {
		return encryptBytesWithKeyAndMode(data, keyId, 4);
	}

	public byte[] decryptBytesWithKey(byte[] data, String keyId) {
		return decryptBytesWithKeyAndMode(data, keyId, 4);
	}

	public byte[] encryptBytesWithKeyAndMode(byte[] data, String keyId, int mode) {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		if (new CryptoHelper().deriveKeyIv(key, iv, keyId) == -1) {
			Logger.error("CipherCore", "no key for " + keyId);
			return null;
		}
		return cryptBlock(true, data, key, iv, mode);
	}

	public byte[] decryptBytesWithKeyAndMode(byte[] data, String keyId, int mode) {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		if (new CryptoHelper().deriveKeyIv(key, iv, keyId) == -1) {
			Logger.error("CipherCore", "no key for " + keyId);
			return null;
		}
		return cryptBlock(false, data, key, iv, mode);
	}

	/** keyData: a 16-byte key (its IV its MD5) or 33-byte version 2 key material. */
	public byte[] encryptBytesWithKeyData(byte[] data, byte[] keyData) {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		if (CryptoHelper.splitMaterial(keyData, key, iv) == -1) {
			return null;
		}
		return cryptBlock(true, data, key, iv, 4);
	}

	public byte[] decryptBytesWithKeyData(byte[] data, byte[] keyData) {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		if (CryptoHelper.splitMaterial(keyData, key, iv) == -1) {
			return null;
		}
		return cryptBlock(false, data, key, iv, 4);
	}

	/** AES/CBC with the given IV and key; padded only when isTail. */
	public byte[] encrypt(byte[] src, byte[] iv, byte[] key, boolean isTail) {
		return crypt(Cipher.ENCRYPT_MODE, src, key, iv, isTail);
	}

	public byte[] decrypt(byte[] src, byte[] iv, byte[] key, boolean isTail) {
		return crypt(Cipher.DECRYPT_MODE, src, key, iv, isTail);
	}

	private byte[] cryptBlock(boolean encrypt, byte[] data, byte[] key, byte[] iv, int mode) {
		if (data == null || data.length == 0) {
			return null;
		}
		byte[] chain = encrypt ? encChainIv : decChainIv;
		byte[] useIv = mode == 2 || mode == 3 ? chain.clone() : iv;
		boolean tail = mode == 3 || mode == 4;
		byte[] out = crypt(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, data, key, useIv, tail);
		if (out != null && (mode == 1 || mode == 2)) {
			byte[] cipherText = encrypt ? out : data;
			System.arraycopy(cipherText, cipherText.length - 16, chain, 0, 16);
		}
		return out;
	}

	private byte[] crypt(int mode, byte[] src, byte[] key, byte[] iv, boolean padded) {
		if (src == null || src.length == 0 || key == null || iv == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(padded ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
			return cipher.doFinal(src);
		} catch (Exception e) {
			Logger.error("CipherCore", "crypt failed: " + e.getMessage());
			return null;
		}
	}

	private static String currentKeyId() {
		return String.valueOf(AppState.getInstance().getUserId());
	}
}
