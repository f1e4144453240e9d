package app.messenger.client.core.telvivex.decrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.Logger;

/**
 * Decrypts a voicemail downloaded as an HLS segment: AES-128 in CBC mode with the playlist's
 * 16-byte key file and the first segment's IV (media sequence 0: all zero).
 */
public class VoiceMailDecryptor {

	public boolean decryptVoiceMailMp3(String keyPath, String encryptedPath, String outPath) {
		try {
			byte[] key = read(keyPath);
			if (key.length < 16) {
				return false;
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
			byte[] plain = cipher.doFinal(read(encryptedPath));
			FileOutputStream out = new FileOutputStream(outPath);
			try {
				out.write(plain);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Logger.error("VoiceMailDecryptor", "decryptVoiceMailMp3: " + e.getMessage());
			return false;
		}
	}

	private static byte[] read(String path) throws Exception {
		InputStream in = new FileInputStream(new File(path));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
