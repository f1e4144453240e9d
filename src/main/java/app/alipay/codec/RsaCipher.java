/*
 * Encrypts and decrypts with RSA/ECB/PKCS1Padding using a Base64 X.509 public key. Because each
 * RSA operation handles one block, the input is cut into fixed-size chunks. Each chunk goes
 * through doFinal on its own and the outputs are joined in order.
 */
package app.alipay.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher extends Base64Codec{

	public static byte[] decrypt(byte[] contentBytes, String key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] keyBytes;
		keyBytes = Base64Codec.decodeBase64(key);
		// A 128-byte chunk matches the ciphertext block of a 1024-bit key. Ciphertext from a key
		// of another size would be split at the wrong offsets.
		int decryptBlockSize = 128;
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE , pubKey);
		int inputLen = contentBytes.length;
		byte[] encryptedData = null;
		int i = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Example: 384 bytes run the loop three times, at offsets 0, 128 and 256. Empty input
		// skips the loop and returns an empty array.
		while (inputLen - i * decryptBlockSize > 0) {
		    // The last chunk takes whatever remains, which may be shorter than a full block.
		    if (inputLen - i * decryptBlockSize > decryptBlockSize) {
		        encryptedData = cipher.doFinal(contentBytes, i * decryptBlockSize, decryptBlockSize);
		    } else {
		        encryptedData = cipher.doFinal(contentBytes, i * decryptBlockSize, inputLen - i * decryptBlockSize);
		    }
		    out.write(encryptedData, 0, encryptedData.length);
		    i++;
		}
		encryptedData = out.toByteArray() ;  
		out.close();
		return encryptedData;
	}

	public static byte[] encrypt(byte[] data, String key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		byte[] keyBytes;
		keyBytes = Base64Codec.decodeBase64(key); 
		// 117 is 128 minus the 11 bytes that PKCS#1 v1.5 padding needs, so each chunk fills one
		// 128-byte block under a 1024-bit key.
		int decryptBlockSize = 117;
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE , pubKey);
		int inputLen = data.length;
		byte[] encryptedData = null;
		int i = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Example: 300 bytes become chunks of 117, 117 and 66, producing three blocks, or 384
		// bytes of output.
		while (inputLen - i * decryptBlockSize > 0) {
		    if (inputLen - i * decryptBlockSize > decryptBlockSize) {
		        encryptedData = cipher.doFinal(data, i * decryptBlockSize, decryptBlockSize);
		    } else {
		        encryptedData = cipher.doFinal(data, i * decryptBlockSize, inputLen - i * decryptBlockSize);
		    }
		    out.write(encryptedData, 0, encryptedData.length);
		    i++;
		}
		encryptedData = out.toByteArray() ; 
		out.close();
		return encryptedData; 
	}
}
