package app.core.callback;

/** One account's key material, encrypted with another account's key, as the key upload sends it. */
public class KeyShare {
	/** The account (authority id) whose key is encrypted. */
	public String ownerId;
	/** The account whose key encrypts it. */
	public String peerId;
	public byte[] encryptedKey;
}
