/*
 * Checks a Base64 SHA1withRSA signature over the UTF-8 bytes of a string, using a Base64 X.509
 * public key.
 */
package app.alipay.codec;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import app.util.Logger;

/**
 * Verifies a SHA1withRSA signature against a Base64 encoded public key.
 */
public class SignatureVerifier {
	public static boolean verifySignature(String content, String sign, String RsaPublic) {  
		try   
		{  
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");  
			byte[] encodedKey = Base64Codec.decodeBase64(RsaPublic);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));  
	        java.security.Signature signature = java.security.Signature  
	                .getInstance("SHA1WithRSA");
	        signature.initVerify(pubKey);  
	        signature.update(content.getBytes("utf-8"));
	        byte[] decode = Base64Codec.decodeBase64(sign);
	        boolean bverify = signature.verify(decode );
			return bverify;  
		}   
		catch (Exception e)   
		{  
			// Every failure, such as a malformed key, bad Base64 or an algorithm error, is logged
			// and reported as false, so callers only ever see true or false.
			Logger.error(
					"doCheck failed!",
					e.getMessage()
			);
		}  
		return false;
	}

}
