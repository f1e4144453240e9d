package app.crypto;

/**
 * A key as the app stores it: its bytes encrypted on the device (LocalCrypto, with keyVersion as
 * the id of the device key), and that version.
 */
public class StoredKey {
	public byte[] encryptedKey;
	public int keyVersion;
}
