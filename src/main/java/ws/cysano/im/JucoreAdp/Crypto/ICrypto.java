package ws.cysano.im.JucoreAdp.Crypto;

/**
 * The core's hashing and AES-128 (the Ex forms pad the data).
 */
public interface ICrypto {
	/** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
	String MD5String(String text);

	byte[] JuAES128EncryptEx(byte[] data, byte[] key);

	byte[] JuAES128DecryptEx(byte[] data, byte[] key);
}
