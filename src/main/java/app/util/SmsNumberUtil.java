package app.util;

/**
 * Phone numbers as the SMS chats key them.
 */
public class SmsNumberUtil {

	/** The digits of the number, everything else dropped; "" for null. */
	public static String digitsOnly(String number) {
		if (number == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(number.length());
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
