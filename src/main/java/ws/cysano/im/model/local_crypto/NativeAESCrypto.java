package ws.cysano.im.model.local_crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode on a whole buffer. With sameBlock the buffer is one message (PKCS#5 padding);
 * without, it is one part of a longer stream chained through the IV, a multiple of 16 bytes with
 * no padding.
 */
public class NativeAESCrypto {

	public byte[] CBCSplitEncrypt(byte[] src, int length, byte[] iv, byte[] key, int keyLength, boolean sameBlock)
			throws Exception {
		return run(Cipher.ENCRYPT_MODE, src, length, iv, key, keyLength, sameBlock);
	}

	public byte[] CBCSplitDecrypt(byte[] src, int length, byte[] iv, byte[] key, int keyLength, boolean sameBlock)
			throws Exception {
		return run(Cipher.DECRYPT_MODE, src, length, iv, key, keyLength, sameBlock);
	}

	private static byte[] run(int mode, byte[] src, int length, byte[] iv, byte[] key, int keyLength,
			boolean sameBlock) throws Exception {
		Cipher cipher = Cipher.getInstance(sameBlock ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, 0, keyLength, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(src, 0, length);
	}
}
