/*
 * Computes SHA-1 digests of byte arrays and turns them into text, either as joined signed decimal
 * byte values or as hex through DateTextUtil. Each method that digests returns null when the
 * platform cannot supply SHA-1.
 */
package app.core.callback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.DateTextUtil;

public class DigestUtil {
	public String digestString(byte[] data) {
	    byte[] digest = sha1(data);

	    if (digest != null) {
	    	return bytesToString(digest);
	    }

	    return null;
	}
	
	public byte[] sha1(byte[] data) {
		MessageDigest sha1 = null;
		byte[] digest = null;
		
		try {
			sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(data);
			digest = sha1.digest();
		}
	    catch (NoSuchAlgorithmException e) {
	    	e.printStackTrace();
	    }
		
		return digest;
	}
	
	public String sha1Encoded(byte[] data) {
		byte[] digest = sha1(data);
		
		if (digest != null) {
			return DateTextUtil.bytesToHex(digest);
		}
		
		return null;
	}
	
	/**
	 * Appends each byte as its signed decimal value with no separator, so {1, -2, 30} becomes
	 * "1-230".
	 */
	public final String bytesToString(byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < bytes.length; i++) {
			buf.append(bytes[i]);
		}
		
		return buf.toString();
	}
}
