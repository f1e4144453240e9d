/*
 * One database key record: encrypted bytes plus the size used to decrypt them.
 */
package app.crypto;

public class KeyEntry {
    public byte[] encryptedKey;
    public int keySize;
}
