package app.rsa.backup;

/**
 * An exported AES key entry.
 */
public class KeyEntry {
    /**
     * The id of the key owner.
     */
    public long keyOwnerId;

    /**
     * The id of the peer of this key.
     */
    public long keyPeerId;

    /**
     * The type of the AES key entry.
     */
    public int keyType;

    /**
     * The version of the key.
     */
    public int keyVersion;

    /**
     * The AES key itself, RSA-encrypted and Base64-encoded.
     */
    public String encryptedKey;
}
