/*
 * Wraps javax.crypto AES in CBC mode for byte arrays. Every method checks its inputs, builds a
 * SecretKeySpec from the raw key bytes and runs a single doFinal. All methods share the instance's
 * ivSpec, which initIv creates lazily on first use and every later call on the same object reuses.
 * Failures never propagate: empty input or any cipher exception is logged and returns null.
 */
package k.a.a.h.crypto;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.Logger;

public class AesCipher {
	
	/**
	 * Stays null until initIv runs, either called directly or triggered by the first cipher call.
	 */
	public byte[] ivBytes = null;
	public IvParameterSpec ivSpec = null;
	
	public AesCipher() {
	}
	
	/**
	 * Builds a 16-byte IV, the block size CBC needs, sets every byte to zero and wraps it in
	 * ivSpec; calling it again replaces both fields.
	 */
	public final void initIv() {
		ivBytes = new byte[16];
		for (int i=0;i<16;i++) {
			ivBytes[i] = 0;
		}
		ivSpec = new IvParameterSpec(ivBytes);
	}
	
	public byte[] decryptAesPkcs7(byte[] data, byte[] keyByte) {
		if (data == null || data.length == 0) {
			Logger.error("AESDecrypt", "data empty!");
			return null;
		}
		if (keyByte == null || keyByte.length == 0) {
			Logger.error("AESEncrypt", "keyByte empty!");
			return null;
		}
		try {
			SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
			// With PKCS7, doFinal strips the trailing pad bytes after decrypting, so the input
			// must be a whole number of 16-byte blocks.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			if (ivSpec == null) {
				initIv();
			}
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			String str = e.getMessage();
			if (str != null) {
				Logger.error("AESDecrypt exception", str);
			}
		}
		return null;
	}
	
	public byte[] decryptAesNoPadding(byte[] data, byte[] keyByte) {
		if (data == null || data.length == 0) {
			Logger.error("AESDecrypt", "data empty!");
			return null;
		}
		if (keyByte == null || keyByte.length == 0) {
			Logger.error("AESEncrypt", "keyByte empty!");
			return null;
		}
		try {
			SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			if (ivSpec == null) {
				initIv();
			}
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			return cipher.doFinal(data);
		} catch (BadPaddingException e) {
			//Bad padding
			try {
				// When the unpadded attempt reports a padding error, decryption is retried with
				// PKCS5 padding using the same key and IV; if that also fails, the method returns
				// null.
				SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				if (ivSpec == null) {
					initIv();
				}
				cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
				return cipher.doFinal(data);
			} catch (Exception e1) {
				String str = e.getMessage();
				if (str != null) {
					Logger.error("AESDecrypt exception", str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String str = e.getMessage();
			if (str != null) {
				Logger.error("AESDecrypt exception", str);
			}
		}
		return null;
	}
	
	public byte[] encryptAesPkcs7(byte[] data, byte[] keyByte) {
        if (data == null || data.length == 0) {
        	Logger.error("AESEncrypt", "data empty!");
            return null;
        }
        if (keyByte == null || keyByte.length == 0) {
        	Logger.error("AESEncrypt", "keyByte empty!");
          	return null;
        }
        try {
            byte[] raw = keyByte;
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			if (ivSpec == null) {
				initIv();
			}
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            // Padding always rounds the output up to a full block: 20 bytes of plaintext give 32
            // bytes, and 32 bytes give 48 because a whole pad block is added.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            String str = e.getMessage();
            if (str != null) {
            	Logger.error("AESEncrypt exception", str);
            }
        }
        return null;
    }

    /**
     * Uses the same transformation, IV handling and error path as encryptAesPkcs7, so both give
     * identical output for the same data and key.
     */
    public byte[] encryptAesDefault(byte[] data, byte[] keyByte) {
        if (data == null || data.length == 0) {
            Logger.error("AESEncrypt", "data empty!");
            return null;
        }
        if (keyByte == null || keyByte.length == 0) {
            Logger.error("AESEncrypt", "keyByte empty!");
            return null;
        }
        try {
            byte[] raw = keyByte;
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            if (ivSpec == null) {
                initIv();
            }
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            String str = e.getMessage();
            if (str != null) {
                Logger.error("AESEncrypt exception", str);
            }
        }
        return null;
    }


	/**
	 * Encrypts a key (a whole number of 16-byte blocks) without padding, the reverse of
	 * decryptAesNoPadding with the same key.
	 */
	public byte[] wrapKey(byte[] data, byte[] keyByte) {
		if (data == null || data.length == 0 || keyByte == null || keyByte.length == 0) {
			Logger.error("AESEncrypt", "data or keyByte empty!");
			return null;
		}
		try {
			// NoPadding requires data to be a multiple of 16 bytes, otherwise doFinal throws and
			// null is returned; the output is exactly as long as the input.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			if (ivSpec == null) {
				initIv();
			}
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyByte, "AES"), ivSpec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null", so a log line is always
			// written.
			Logger.error("AESEncrypt exception", String.valueOf(e.getMessage()));
		}
		return null;
	}
}
