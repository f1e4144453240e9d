package app.core.callback;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 under the app's constant key (CryptoHelper.kConstRawBytes), its IV the key's MD5.
 * The same input always gives the same output, so an encoded name or number can be looked up
 * again.
 */
public class AesEncryptor {
	private static final byte[] KEY = CryptoHelper.kConstRawBytes;
	private static final byte[] IV = CryptoHelper.md5(KEY);

	public byte[] encrypt(byte[] data) {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	/** encrypt, as URL-safe Base64 with no line breaks (fit for a file name); "" for no data. */
	public String encode(byte[] data) {
		byte[] enc = encrypt(data);
		return enc == null ? "" : Base64.encodeToString(enc, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/** A 16-byte key (or IV) from a password's bytes and its pin: the MD5 of both. */
	public byte[] deriveKey(byte[] passwordData, String pin) {
		byte[] pinData = pin == null ? new byte[0] : pin.getBytes();
		byte[] all = new byte[(passwordData == null ? 0 : passwordData.length) + pinData.length];
		if (passwordData != null) {
			System.arraycopy(passwordData, 0, all, 0, passwordData.length);
		}
		System.arraycopy(pinData, 0, all, all.length - pinData.length, pinData.length);
		return CryptoHelper.md5(all);
	}

	private byte[] run(int mode, byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
