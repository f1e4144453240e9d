package lib.app.core.service.vnumber;

/**
 * The number a phone call is placed from, as the call agent takes it: digits only.
 */
public class CallerNumberFormatter {

	/** The digits of the number, or null for none. */
	public String formatCallerNumber(String number) {
		if (number == null) {
			return null;
		}
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
			}
		}
		return digits.length() == 0 ? null : digits.toString();
	}
}
