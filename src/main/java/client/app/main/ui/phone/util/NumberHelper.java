package client.app.main.ui.phone.util;

import app.ui.country.PhoneNumbers;

/**
 * Number helpers of the private number screens.
 */
public class NumberHelper {

	/** The number in its plain dialable form ("" for none). */
	public static String normalizeNumber(String number) {
		return PhoneNumbers.normalizeNumber(number);
	}

	/**
	 * Whether the number's country is one the multi-country screens serve (PrivateMultiCountry*), as
	 * PrivateInterimActivity tells them apart; North American (+1) numbers use the plain screens.
	 */
	public static boolean isMultiCountry(int countryCode) {
		return PhoneNumbers.isSpecialCountry(countryCode);
	}
}
