package app.ads.commons.sdk.encoding;

public final class HexUtil {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private HexUtil() {
	}

	/** Lower-case hex of the bytes, two digits each. */
	public static String encode(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
		}
		return new String(out);
	}
}
