package app.model.alipay.result;

import android.util.Base64;

/** Decodes the Base64 order text the payment step hands over. */
public class AlipayDecoder {

	/** The decoded bytes; empty for a null or empty text. */
	public static byte[] decode(String data) {
		if (data == null || data.length() == 0) {
			return new byte[0];
		}
		return Base64.decode(data, Base64.DEFAULT);
	}
}
