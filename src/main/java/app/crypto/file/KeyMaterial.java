/*
 * Carries a derived key, a 16-byte IV and their encrypted bundle from KeyPacker.createKeyMaterial.
 */
package app.crypto.file;

public class KeyMaterial {
	public byte[] key;
	public byte[] iv;
	public byte[] encrypted;
	
	public byte[] getEncrypted() {
		return encrypted;
	}
}
