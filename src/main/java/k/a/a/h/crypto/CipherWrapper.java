package k.a.a.h.crypto;

import android.graphics.Bitmap;

import app.core.callback.LocalCrypto;

public class CipherWrapper {

	public CipherWrapper() {
	}

	public boolean saveBytes(byte[] dat, String filePath) {
		LocalCrypto crypt=new LocalCrypto();
		boolean result= crypt.writeEncryptedBytes(dat, filePath, "0");
        return result;
	}

	public byte[] decodeToBytes(String filePath, int width, int height) {
		LocalCrypto crypt=new LocalCrypto();
		byte[] result= crypt.decryptPicToByte(filePath, "0");
		return result;
	}

	public Bitmap decodeBitmap(String filePath, int width, int height) {
		LocalCrypto crypt=new LocalCrypto();
		Bitmap result= crypt.decryptPicScaled(filePath, width, height, "0");
		return result;
	}

	public String decryptString(String strToDecrypt) {
		LocalCrypto crypt=new LocalCrypto();
		String encryptString = crypt.encryptTextWithKey(strToDecrypt,"0");		
		return encryptString;
	}

	public String encryptString(String strToDecrypt) {
		LocalCrypto crypt=new LocalCrypto();
		String decryptString = crypt.decryptTextWithKey(strToDecrypt,"0");
		return decryptString;
	}

	public byte[] decryptBytes(byte[] bytesToDecrypt) {
		LocalCrypto crypt=new LocalCrypto();
		byte[] result = crypt.encryptBytesWithKey(bytesToDecrypt, "0");		
		return result;
	}

	public byte[] encryptBytes(byte[] bytesToDecrypt) {
		LocalCrypto crypt=new LocalCrypto();
		byte[] encryptString = crypt.decryptBytesWithKey(bytesToDecrypt, "0");		
		return encryptString;
	}
}
