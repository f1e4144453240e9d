package ws.cysano.im.JucoreAdp.stub;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ws.cysano.im.JucoreAdp.Crypto.ICrypto;

/**
 * Stands in for the native core's crypto: MD5 and AES-128 (ECB, PKCS#5 padding) from the Java
 * runtime.
 */
public class StubCrypto implements ICrypto {
	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] aes(int mode, byte[] data, byte[] key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			byte[] k = new byte[16];
			System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(k, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String MD5String(String text) {
		return text == null ? "" : md5(text);
	}

	@Override
	public byte[] JuAES128EncryptEx(byte[] data, byte[] key) {
		return aes(Cipher.ENCRYPT_MODE, data, key);
	}

	@Override
	public byte[] JuAES128DecryptEx(byte[] data, byte[] key) {
		return aes(Cipher.DECRYPT_MODE, data, key);
	}
}
