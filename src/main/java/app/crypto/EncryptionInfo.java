/*
 * Plain holder for a flags value and an offset-length pair.
 */
package app.crypto;

public class EncryptionInfo {
    public int flags;
    public long offset;
    public long length;
}
