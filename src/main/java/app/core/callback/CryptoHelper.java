package app.core.callback;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * The accounts' data keys and the password-based key derivation.
 *
 * keyStore maps an authority (account record) id, as decimal text, to that account's key
 * material: 16 bytes (version 1: the AES key, its IV the key's MD5) or 33 bytes (version 2: the
 * byte 2, the AES key, the IV). A new account gets version 2 material.
 *
 * A password protects the material as a profile payload: a 16-byte salt, then AES/CBC/PKCS5 of a
 * 4-byte marker and the material, under a PBKDF2 key and IV from the password and the salt.
 */
public class CryptoHelper {
	public static final Map<String, byte[]> keyStore = new HashMap<String, byte[]>();

	/** The app's constant raw key bytes (the MD5 of its package name). */
	public static final byte[] kConstRawBytes = md5("ws.cysano.sentry".getBytes());

	private static final byte[] MARKER = {'K', 'E', 'Y', '2'};
	private static final int PAYLOAD_ITERATIONS = 1000;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The material made, given or unlocked last; the set-user methods store it under an id. */
	private byte[] material;

	/**
	 * PBKDF2 (HMAC-SHA1) of the password's UTF-8 bytes and the salt: keyBits / 8 bytes. A count
	 * below 1 (an account whose server settings are not read yet) runs one round.
	 */
	public byte[] deriveKey(String password, byte[] salt, int iterations, int keyBits) {
		if (password == null || salt == null || keyBits <= 0) {
			return null;
		}
		PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
		generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password.toCharArray()), salt, Math.max(1, iterations));
		return ((KeyParameter) generator.generateDerivedParameters(keyBits)).getKey();
	}

	public byte[] deriveBytes(String password, byte[] salt, int iterations, int keyBits) {
		return deriveKey(password, salt, iterations, keyBits);
	}

	public byte[] deriveSecretKey(String password, byte[] salt, int iterations, int keyBits) {
		return deriveKey(password, salt, iterations, keyBits);
	}

	public byte[] encryptWithKey(String password, byte[] salt, int iterations, int keyBits) {
		return deriveKey(password, salt, iterations, keyBits);
	}

	/**
	 * Fills key and iv (either may be null) from the material kept for keyId. Returns the
	 * material's version (1 or 2), or -1 when no usable material is kept for it. Key id "0" (no
	 * account: the device's own files and keys, e.g. the profile portrait) is the app's constant
	 * key unless material was restored under it.
	 */
	public int deriveKeyIv(byte[] key, byte[] iv, String keyId) {
		byte[] m = keyId == null ? null : keyStore.get(keyId);
		return splitMaterial(m == null && "0".equals(keyId) ? kConstRawBytes : m, key, iv);
	}

	/** Fills key and iv (either may be null) from key material; its version, or -1. */
	static int splitMaterial(byte[] m, byte[] key, byte[] iv) {
		if (m == null) {
			return -1;
		}
		byte[] k;
		byte[] v;
		int version;
		if (m.length == 16) {
			k = m;
			v = md5(m);
			version = 1;
		} else if (m.length == 33 && m[0] == 2) {
			k = Arrays.copyOfRange(m, 1, 17);
			v = Arrays.copyOfRange(m, 17, 33);
			version = 2;
		} else {
			return -1;
		}
		if (key != null) {
			System.arraycopy(k, 0, key, 0, Math.min(k.length, key.length));
		}
		if (iv != null) {
			System.arraycopy(v, 0, iv, 0, Math.min(v.length, iv.length));
		}
		return version;
	}

	public int deriveKeyAndIv(byte[] key, byte[] iv, String keyId) {
		return deriveKeyIv(key, iv, keyId);
	}

	public int getCipherVersion(byte[] key, byte[] iv, String keyId) {
		return deriveKeyIv(key, iv, keyId);
	}

	/** Makes fresh material for a new account. */
	public void initKeys() {
		byte[] m = new byte[33];
		RANDOM.nextBytes(m);
		m[0] = 2;
		material = m;
	}

	public void initialize() {
		initKeys();
	}

	/** The payload that protects this helper's material (made now if there is none) with password. */
	public byte[] encryptPassword(String password) {
		if (material == null) {
			initKeys();
		}
		return wrap(password, material);
	}

	public byte[] deriveKey(String password) {
		return encryptPassword(password);
	}

	public byte[] encode(String password) {
		return encryptPassword(password);
	}

	/** The payload that protects the given key material with password. */
	public byte[] encryptKey(byte[] keyMaterial, String password) {
		if (keyMaterial == null) {
			return null;
		}
		material = keyMaterial;
		return wrap(password, keyMaterial);
	}

	/** True when password unlocks payload; the helper then holds the unlocked material. */
	public boolean verifyPassword(String password, byte[] payload) {
		byte[] m = unwrap(password, payload);
		if (m == null) {
			return false;
		}
		material = m;
		return true;
	}

	/**
	 * Unlocks oldPayload with the old password and returns the payload for the new one (null when
	 * the old password does not unlock it). The account's material stays under recordId.
	 */
	public byte[] computeKey(String oldPassword, String newPassword, byte[] oldPayload, String newLabel, int recordId) {
		if (!verifyPassword(oldPassword, oldPayload)) {
			return null;
		}
		setUserId(recordId);
		return wrap(newPassword, material);
	}

	/** Keeps this helper's material as the key of account userId. */
	public void setUserId(int userId) {
		if (material != null) {
			keyStore.put(String.valueOf(userId), material);
		}
	}

	public void setUserKey(int userId) {
		setUserId(userId);
	}

	public void setActiveUser(int userId) {
		setUserId(userId);
	}

	public void prepareUserKey(int userId) {
		setUserId(userId);
	}

	public void setCurrentUserId(int userId) {
		setUserId(userId);
	}

	public void activateUser(int userId) {
		setUserId(userId);
	}

	/** The 16-byte AES key tied to a user id: the MD5 of its decimal text. */
	public byte[] hashUserId(int userId) {
		return md5(String.valueOf(userId).getBytes());
	}

	public byte[] deriveKey(int userId) {
		return hashUserId(userId);
	}

	public byte[] generateKey(int userId) {
		return hashUserId(userId);
	}

	public byte[] deriveUserKey(int userId) {
		return hashUserId(userId);
	}

	public byte[] deriveKeyBytes(int userId) {
		return hashUserId(userId);
	}

	/** Forgets every account's key. */
	public void clearSecrets() {
		keyStore.clear();
		material = null;
	}

	public void clearCryptoCache() {
		clearSecrets();
	}

	public void clearForUser(int userId) {
		keyStore.remove(String.valueOf(userId));
	}

	private byte[] wrap(String password, byte[] m) {
		if (password == null || m == null) {
			return null;
		}
		try {
			byte[] salt = new byte[16];
			RANDOM.nextBytes(salt);
			byte[] plain = new byte[MARKER.length + m.length];
			System.arraycopy(MARKER, 0, plain, 0, MARKER.length);
			System.arraycopy(m, 0, plain, MARKER.length, m.length);
			byte[] body = payloadCipher(Cipher.ENCRYPT_MODE, password, salt).doFinal(plain);
			byte[] out = new byte[salt.length + body.length];
			System.arraycopy(salt, 0, out, 0, salt.length);
			System.arraycopy(body, 0, out, salt.length, body.length);
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private byte[] unwrap(String password, byte[] payload) {
		if (password == null || payload == null || payload.length <= 16) {
			return null;
		}
		try {
			byte[] salt = Arrays.copyOfRange(payload, 0, 16);
			byte[] plain = payloadCipher(Cipher.DECRYPT_MODE, password, salt).doFinal(payload, 16, payload.length - 16);
			if (plain.length <= MARKER.length || !Arrays.equals(MARKER, Arrays.copyOf(plain, MARKER.length))) {
				return null;
			}
			return Arrays.copyOfRange(plain, MARKER.length, plain.length);
		} catch (Exception e) {
			// a wrong password shows as bad padding
			return null;
		}
	}

	private Cipher payloadCipher(int mode, String password, byte[] salt) throws Exception {
		byte[] keyIv = deriveKey(password, salt, PAYLOAD_ITERATIONS, 256);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyIv, 0, 16, "AES"), new IvParameterSpec(keyIv, 16, 16));
		return cipher;
	}

	static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
