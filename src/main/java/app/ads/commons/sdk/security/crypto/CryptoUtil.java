package app.ads.commons.sdk.security.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers of the ad request cipher (AdCipher). A key bundle is a row of packed fields
 * (pack: a 4-byte big-endian length, then the bytes): key, salt, IV.
 */
public final class CryptoUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final SecureRandom RANDOM = new SecureRandom();

	private CryptoUtil() {
	}

	public static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/** A new 128-bit AES key. */
	public static byte[] generateKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128, RANDOM);
			return generator.generateKey().getEncoded();
		} catch (GeneralSecurityException e) {
			return randomBytes(16);
		}
	}

	public static byte[] pack(byte[] field) {
		return ByteBuffer.allocate(4 + field.length).putInt(field.length).put(field).array();
	}

	public static byte[] concat(byte[] first, byte[] second) {
		byte[] out = new byte[first.length + second.length];
		System.arraycopy(first, 0, out, 0, first.length);
		System.arraycopy(second, 0, out, first.length, second.length);
		return out;
	}

	/**
	 * Encrypts data with the key and IV of the bundle, the salt put in front of the plain text.
	 * The result is the packed header, in clear, followed by the cipher text.
	 */
	public static byte[] encrypt(byte[] bundle, String data, String header) throws GeneralSecurityException {
		List<byte[]> fields = unpack(bundle);
		if (fields.size() < 3) {
			throw new GeneralSecurityException("key bundle holds " + fields.size() + " fields");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fields.get(0), "AES"), new IvParameterSpec(fields.get(2)));
		byte[] plain = concat(fields.get(1), data.getBytes(StandardCharsets.UTF_8));
		return concat(pack(header.getBytes(StandardCharsets.UTF_8)), cipher.doFinal(plain));
	}

	public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	private static List<byte[]> unpack(byte[] bundle) {
		List<byte[]> fields = new ArrayList<>();
		ByteBuffer buffer = ByteBuffer.wrap(bundle);
		while (buffer.remaining() >= 4) {
			int length = buffer.getInt();
			if (length < 0 || length > buffer.remaining()) {
				break;
			}
			byte[] field = new byte[length];
			buffer.get(field);
			fields.add(field);
		}
		return fields;
	}
}
