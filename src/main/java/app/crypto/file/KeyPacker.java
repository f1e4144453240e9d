/*
 * Builds and opens PIN-protected key blocks. A PIN is stretched with AesEncryptor.deriveKey and
 * then with CryptoHelper.deriveBytes and a salt string to get an AES key, and FileCrypto's dual
 * routines encrypt or decrypt with it. Only a 16-byte data key length is processed; other lengths
 * yield null or leave the encrypted part unset. createKeyMaterial packs a data key, a key and an
 * IV into one encrypted buffer. buildVersionedBlock decrypts such a buffer, checks its leading
 * data key and returns the rest behind a marker byte.
 */
package app.crypto.file;

import java.util.Arrays;

import app.core.callback.AesEncryptor;
import app.core.callback.CryptoHelper;
import app.util.DateTextUtil;

public class KeyPacker {
	public static final String VERSION_01 = "Version:01";
	public static final String VERSION_02 = "Version:02";

	/**
	 * Both version strings have the same length, so VERSION_01's byte length serves for either
	 * header. Data shorter than the header throws.
	 */
	public byte[] stripVersionHeader(byte[] data) {
		int verLen = VERSION_01.getBytes().length;
		byte[] newData = new byte[data.length - verLen];
		System.arraycopy(data, verLen, newData, 0, newData.length);

		return newData;
	}

	/**
	 * Any header that matches neither known version reports Version:00.
	 */
	public String readVersion(byte[] data) {
		int verLen = VERSION_01.getBytes().length;
		byte[] verData = new byte[verLen];
		System.arraycopy(data, 0, verData, 0, verLen);

		if (Arrays.equals(verData, VERSION_01.getBytes())) {
			return VERSION_01;
		} else if (Arrays.equals(verData, VERSION_02.getBytes())) {
			return VERSION_02;
		}

		return "Version:00";
	}

	public byte[] encryptWithDerivedIv(byte[] keyMeta, String pin, int dataKeyLen) {
		byte[] passwordData = pin.getBytes();
		byte[] derivedKey1 = new AesEncryptor().deriveKey(passwordData, pin);
		String tripleSalt = pin + ".AzByCxDwEvFu.987";
		byte[] aesKey = new CryptoHelper().deriveBytes(tripleSalt, derivedKey1, 9878, dataKeyLen * 8);
		// The IV is fixed for a given length: each byte is the previous one squared plus one, mod
		// 120. This gives 1, 2, 5, 26, 77, 50, 101, then repeats from 2. Values stay below 120, so
		// the byte cast never turns negative.
		byte[] aesIv = new byte[dataKeyLen];
		aesIv[0] = 1;
		for (int i = 1; i < aesIv.length; i++) {
			aesIv[i] = (byte) ((aesIv[i - 1] * aesIv[i - 1] + 1) % 120);
		}

		byte[] encryptedMeta = null;
		if (dataKeyLen == 16) {
			FileCrypto fileCipher = new FileCrypto();
			encryptedMeta = fileCipher.encryptBytesDual(keyMeta, aesKey, aesIv);
		}

		return encryptedMeta;
	}

	/**
	 * Rebuilds the same key and IV as encryptWithDerivedIv from the same PIN and length, so it
	 * undoes that method.
	 */
	public byte[] unpackWithIv(byte[] encryptedMeta, String pin, int dataKeyLen) {
		byte[] passwordData = pin.getBytes();
		byte[] derivedKey1 = new AesEncryptor().deriveKey(passwordData, pin);
		String tripleSalt = pin + ".AzByCxDwEvFu.987";
		byte[] aesKey = new CryptoHelper().deriveBytes(tripleSalt, derivedKey1, 9878, dataKeyLen * 8);
		byte[] aesIv = new byte[dataKeyLen];
		aesIv[0] = 1;
		for (int i = 1; i < aesIv.length; i++) {
			aesIv[i] = (byte) ((aesIv[i - 1] * aesIv[i - 1] + 1) % 120);
		}

		byte[] dataKeyAndIv = null;
		if (dataKeyLen == 16) {
			FileCrypto fileCipher = new FileCrypto();
			dataKeyAndIv = fileCipher.decryptBytesDual(encryptedMeta, aesKey, aesIv);
		}

		return dataKeyAndIv;
	}

	public byte[] buildVersionedBlock(String keyId, byte[] plainData, String pin, int dataKeyLen) {
		if (plainData == null || plainData.length == 0 || 
				DateTextUtil.isEmpty(keyId) || DateTextUtil.isEmpty(pin)) {
			return null;
		}

		if (dataKeyLen < 16) {
			return null;
		}

		byte[] passwordData = pin.getBytes();
		byte[] derivedKey1 = new AesEncryptor().deriveKey(passwordData, pin);
		byte[] dataKey = new CryptoHelper().deriveBytes(keyId, derivedKey1, 9876, dataKeyLen * 8);

		byte[] decryptedData = null;
		if (dataKeyLen == 16) {
			FileCrypto fileCipher = new FileCrypto();
			// The PIN-derived bytes act as the IV here, matching how createKeyMaterial encrypts.
			decryptedData = fileCipher.decryptBytesDual(plainData, dataKey, derivedKey1);
		}

		// With dataKeyLen 16, decryptedData must hold at least 48 bytes: 16 bytes of data key,
		// then 32 bytes copied into resultData after the marker, giving a 33-byte block.
		int verLen = dataKeyLen + 16;
		byte[] resultData = new byte[verLen + 1];

		byte[] keyPart = new byte[dataKeyLen];

		if (decryptedData == null || decryptedData.length < keyPart.length + verLen) {
			return null;
		}

		System.arraycopy(decryptedData, 0, keyPart, 0, keyPart.length);
		System.arraycopy(decryptedData, keyPart.length, resultData, 1, resultData.length - 1);

		// The leading 2 marks the 33-byte layout that KeyRestorer accepts as a stored key.
		resultData[0] = (byte) 2;

		// the block is only valid if it starts with the derived data key
		if (!Arrays.equals(keyPart, dataKey)) {
			return null;
		}

		return resultData;
	}

	public KeyMaterial createKeyMaterial(String userId, String keyId, String pin, 
			int keyLength) {
		if (DateTextUtil.isEmpty(userId) || DateTextUtil.isEmpty(keyId) 
				|| DateTextUtil.isEmpty(pin) || keyLength < 16) {
			return null;
		}

		KeyMaterial result = new KeyMaterial();

		result.key = new byte[keyLength];
		result.iv = new byte[16];
		new CryptoHelper().deriveKeyAndIv(result.key, result.iv, userId);

		byte[] passwordData = pin.getBytes();
		byte[] derivedKey1 = new AesEncryptor().deriveKey(passwordData, pin);
		byte[] dataKey = new CryptoHelper().deriveBytes(keyId, derivedKey1, 9876, keyLength * 8);

		// The layout is dataKey, then key, then IV; for keyLength 16 that is 48 bytes, the size
		// buildVersionedBlock expects.
		byte[] keyData = new byte[dataKey.length + result.key.length + result.iv.length];
		System.arraycopy(dataKey, 0, keyData, 0, dataKey.length);
		System.arraycopy(result.key, 0, keyData, dataKey.length, result.key.length);
		System.arraycopy(result.iv, 0, keyData, dataKey.length + result.key.length, result.iv.length);

		// For keyLength above 16, encrypted stays null while key and iv are still filled.
		if (keyLength == 16) {
			FileCrypto fileCipher = new FileCrypto();
			result.encrypted = fileCipher.encryptBytesDual(keyData, dataKey, derivedKey1);
		}

		return result;
	}

	public byte[] addVersionHeader(byte[] encryptedData) {
		return prependString(encryptedData, VERSION_01);
	}

	/**
	 * Header bytes come from the platform default charset.
	 */
	public byte[] prependString(byte[] data, String header) {
		byte[] result = new byte[header.getBytes().length + data.length];
		System.arraycopy(header.getBytes(), 0, result, 0, header.getBytes().length);
		System.arraycopy(data, 0, result, header.getBytes().length, data.length);

		return result;
	}
}
