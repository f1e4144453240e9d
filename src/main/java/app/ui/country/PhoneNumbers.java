package app.ui.country;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;

import app.core.AppState;
import app.telvivex.CallEndHelper;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;
import app.util.PhoneNumberFormatter;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IsValidNumberReturnValue;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

/**
 * Phone number validation, normalization, and filtering utilities.
 * Stateless: no instance fields, all methods are public static.
 */
public class PhoneNumbers {

	// ========== Public Methods ==========

	/**
	 * Strict normalization: adds country code if missing.
	 * - Short numbers are returned as they are
	 * - Step 1: CallEndHelper library lookup
	 * - Step 2: JNI IsValidNumber for US/UK/CN
	 * - Step 3: indexOf pattern recognition (CN 13-digit, US 11-digit)
	 * - Step 4: Network country fallback (CN->86, US->1, UK->44)
	 * - Default: return the digits as-is
	 */
	public static String normalizeNumber(String originalNumber) {

		if (DateTextUtil.isEmpty(originalNumber)) {
			return "";
		}
		String number = PhoneNumbers.extractDigits(originalNumber);

		if (DateTextUtil.isEmpty(number)) {
			return "";
		}

		// Numbers of 4 to 6 digits are returned before any lookup, so they never get a country
		// code.
		if (PhoneNumbers.isShortNumber(number)) {
			return number;
		}

		String fullNumber = new CallEndHelper().lookupFullNumber(number);

		if (fullNumber == null) {
			// Codes are tried in the order 1, 44, 86, and the first valid one wins. The number is
			// passed unstripped, so "4155550123" valid under 1 becomes "14155550123".
			short code = 1;
			IsValidNumberReturnValue result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, number);
			if (result != null && result.errCode == 0) {
				return "" + code + number;
			}

			code = 44;
			result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, number);
			if (result != null && result.errCode == 0) {
				return "" + code + number;
			}

			code = 86;
			result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, number);
			if (result != null && result.errCode == 0) {
				return "" + code + number;
			}

			// A number that already carries its code is kept: 13 digits starting "86", or 11
			// digits starting "1".
			if (number.indexOf("86") == 0 && number.length() == 13) {
				return number;
			} else if (number.indexOf("1") == 0 && number.length() == 11) {
				return number;
			}

			// The network country only adds a prefix at the exact local length. For example, with
			// "86" an 11-digit number becomes 13 digits, and any other length is returned
			// unchanged.
			String networkCountryIso = PhoneCallUtil.detectNetworkCountry(
					AppState.getInstance().getContext()).phoneCode;

			if (DateTextUtil.isEmpty(networkCountryIso)) {
				return number;
			} else if ("86".equals(networkCountryIso) && number.length() == 11) {
				return "86" + number;
			} else if ("1".equals(networkCountryIso) && number.length() == 10) {
				return "1" + number;
			} else if ("44".equals(networkCountryIso) && number.length() == 10) {
				return "44" + number;
			} else {
				return number;
			}

		} else {
			return fullNumber;
		}
	}

	/**
	 * Loose normalization: short numbers are returned as they are.
	 *
	 * Step 1: CallEndHelper library lookup
	 * Step 2: JNI IsValidNumber for a fixed list of country codes
	 * Step 3: Return the digits as-is if no match
	 */
	public static String normalizeNumberLoose(String originalNumber) {

		if (DateTextUtil.isEmpty(originalNumber)) {
			return "";
		}
		String number = PhoneNumbers.extractDigits(originalNumber);

		if (DateTextUtil.isEmpty(number)) {
			return "";
		}

		if (PhoneNumbers.isShortNumber(number)) {
			return number;
		}

		String fullNumber = new CallEndHelper().lookupFullNumber(number);

		if (fullNumber == null) {

			// The first code whose stripped number validates wins, and the code is put back in
			// front of the stripped digits.
			short[] countryCodes = new short[]{
				1, 86, 44,
				34, 32,
				31, 46,
				52};

			for (short code : countryCodes) {

				// Strip existing country code prefix for JNI validation
				String tmpNumber = PhoneNumbers.stripCountryPrefix(number, code);

				IsValidNumberReturnValue result = Jucore.getInstance()
					.getPhoneNumberParser().IsValidNumber(code, tmpNumber);
				if (result != null && result.errCode == 0) {
					return "" + code + tmpNumber;
				}
			}

			if (number.indexOf("86") == 0 && number.length() == 13) {
				return number;
			} else if (number.indexOf("1") == 0 && number.length() == 11) {
				return number;
			} else if (number.indexOf("44") == 0 && number.length() == 13) {
				return number;
			}

			return number;
		}

		return fullNumber;
	}

	/**
	 * Format a phone number for display.
	 * Uses CallEndHelper lookup, with fallback formatting
	 * for US (+1) and CN (+86) numbers.
	 */
	public static String formatNumber(final String number) {

		if (DateTextUtil.isEmpty(number)) {
			return "";
		}
		String params = PhoneNumbers.extractDigits(number);

		if (DateTextUtil.isEmpty(params)) {
			return "";
		}

		CallEndHelper callEndHelper = new CallEndHelper();
		String countryCode = callEndHelper.lookupCountryCode(params);

		String formatNumber = null;
		if (!DateTextUtil.isEmpty(countryCode)) {
			// The country code must contain at least one digit, or parseInt throws.
			int code = Integer.parseInt(PhoneNumbers.extractDigits(countryCode));
			formatNumber = TelviVexUtils.formatPhoneNumberDisplay(params, code);
		}

		// The fallback only knows two shapes. "14155550123" becomes "(415)555-0123", and "86..."
		// becomes "+86 " plus the rest. Any other number is returned as plain digits.
		if (formatNumber == null) {
			if (params.indexOf("1") == 0) {
				if (params.length() == 11) {
					formatNumber = "(" + params.substring(1, 4) + ")" + params.substring(4, 7) + "-" + params.substring(7);
				}
			} else if (params.indexOf("86") == 0) {
				formatNumber = "+86" + " " + params.substring(2);
			}
			return formatNumber != null ? formatNumber : params;
		} else {
			return formatNumber;
		}
	}

	/**
	 * Get region code for a phone number.
	 * - Step 1: CallEndHelper library lookup
	 * - Step 2: JNI IsValidNumber for a fixed list of country codes
	 * - Default: fall back to network-detected country code
	 */
	public static String getRegionCode(final String number) {

		CallEndHelper callEndHelper = new CallEndHelper();
		String countryCode = callEndHelper.lookupCountryCode(number);

		if (DateTextUtil.isEmpty(countryCode)) {
			short[] countryCodes = new short[]{
				1, 44, 86, 34, 32, 31, 52, 46};

			for (short code : countryCodes) {
				// The number is used as given, without extracting digits, unlike the other checks.
				String tmpParams = PhoneNumbers.stripCountryPrefix(number, code);
				IsValidNumberReturnValue result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, tmpParams);
				if (result != null && result.errCode == 0) {
					return "" + code;
				}
			}
		}

		// Only a null lookup result falls back to the network country. An empty string that no
		// code validates is returned as it is.
		if (countryCode == null) {
			return PhoneCallUtil.detectNetworkCountry(AppState.getInstance().getContext()).phoneCode;
		}

		return countryCode;
	}

	/**
	 * Check if a phone number belongs to mainland US or China.
	 * First checks for the "0" trunk prefix, then validates.
	 */
	public static boolean isMainlandNumber(String phoneNumber) {

		if (DateTextUtil.isEmpty(phoneNumber)) {
			return false;
		}
		// Any number starting with "0" counts before any lookup, and this check runs on the raw
		// string.
		if (phoneNumber.startsWith("0")) {
			return true;
		}
		String originalNumber = PhoneNumbers.extractDigits(phoneNumber);
		CallEndHelper callEndHelper = new CallEndHelper();
		String countryCode = callEndHelper.lookupCountryCode(originalNumber);

		if (DateTextUtil.isEmpty(countryCode)) {
			short code = 1;
			IsValidNumberReturnValue result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, originalNumber);
			if (result != null && result.errCode == 0) {
				return true;
			}

			code = 86;
			result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, originalNumber);
			if (result != null && result.errCode == 0) {
				return true;
			}

			return false;
		} else {
			// The lookup result has to match "1" or "86" exactly.
			return "1".equals(countryCode) || "86".equals(countryCode);
		}
	}

	/**
	 * Check if a phone number is a short number or belongs to US or China.
	 */
	public static boolean isLocalNumber(String phoneNumber) {
		if (DateTextUtil.isEmpty(phoneNumber)) {
			return false;
		}

		String originalNumber = PhoneNumbers.extractDigits(phoneNumber);

		if (PhoneNumbers.isShortNumber(originalNumber)) {
			return true;
		}

		CallEndHelper callEndHelper = new CallEndHelper();
		String countryCode = callEndHelper.lookupCountryCode(originalNumber);

		if (DateTextUtil.isEmpty(countryCode)) {
			short code = 1;
			IsValidNumberReturnValue result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, originalNumber);
			if (result != null && result.errCode == 0) {
				return true;
			}

			code = 86;
			result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, originalNumber);
			if (result != null && result.errCode == 0) {
				return true;
			}

			return false;
		} else {
			return "1".equals(countryCode) || "86".equals(countryCode);
		}
	}

	/**
	 * Check if phone number belongs to China mainland (+86).
	 */
	public static boolean isChineseNumber(String phoneNumber) {

		if (DateTextUtil.isEmpty(phoneNumber)) {
			return false;
		}
		String originalNumber = PhoneNumbers.extractDigits(phoneNumber);

		CallEndHelper callEndHelper = new CallEndHelper();
		String countryCode = callEndHelper.lookupCountryCode(originalNumber);

		if (DateTextUtil.isEmpty(countryCode)) {
			short code = 86;
			IsValidNumberReturnValue result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, originalNumber);
			if (result != null && result.errCode == 0) {
				return true;
			}
			return false;
		} else {
			if ("86".equals(countryCode)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Check if phone number belongs to any ISO region.
	 * More lenient than isLocalNumber: returns true if CallEndHelper can identify
	 * the country, even if the full number is invalid.
	 */
	public static boolean isPossibleNumber(String phoneNumber) {

		if (DateTextUtil.isEmpty(phoneNumber)) {
			return false;
		}
		String number = PhoneNumbers.extractDigits(phoneNumber);

		if (PhoneNumbers.isShortNumber(number)) {
			return true;
		}

		CallEndHelper callEndHelper = new CallEndHelper();
		String countryCode = callEndHelper.lookupCountryCode(number);

		if (DateTextUtil.isEmpty(countryCode)) {
			short[] countryCodes = new short[]{
				1, 86,
				44, 34, 32,
				31, 52,
				46};

			for (short code : countryCodes) {
				// Each code strips its prefix from the original digits
				String tmpNumber = PhoneNumbers.stripCountryPrefix(number, code);
				IsValidNumberReturnValue result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, tmpNumber);
				if (result != null && result.errCode == 0) {
					return true;
				}
			}
		}

		// This is reached only when no code validated, so the result depends only on whether the
		// lookup found a country.
		return !DateTextUtil.isEmpty(countryCode);
	}

	/**
	 * Check if number is a short/service number (4-6 digits).
	 */
	public static boolean isShortNumber(String number) {
		number = PhoneNumbers.extractDigits(number);
		if (DateTextUtil.isEmpty(number)) {
			return false;
		}
		int length = number.length();
		// Length is counted after stripping non-digits, so "+1 (234)" becomes "1234" and counts as
		// short.
		if (length >= 4 && length <= 6) {
			return true;
		}
		return false;
	}

	/**
	 * Strip country code prefix from a phone number.
	 * Handles US (+1) and China (+86) prefixes.
	 */
	public static String stripCountryCode(String number) {

		if (DateTextUtil.isEmpty(number)) {
			return "";
		}
		// "86" is checked before "1". Any number starting with "1" loses that digit, whatever its
		// length.
		if (number.indexOf("86") == 0) {
			int length = 2;
			if (length <= number.length()) {
				return number.substring(length);
			}
		} else if (number.indexOf("1") == 0) {
			int length = 1;
			if (length <= number.length()) {
				return number.substring(length);
			}
		}
		return number;
	}

	/**
	 * Extract only dial-relevant characters (digits and '+') from a phone number.
	 */
	public static String extractDialDigits(final String number) {

		if (DateTextUtil.isEmpty(number)) {
			return "";
		}
		char[] array = number.toCharArray();
		// A '+' is kept wherever it appears, not just at the start.
		StringBuffer buffer = new StringBuffer();
		char c;
		for (int i = 0; i < array.length; i++) {
			c = array[i];
			if (Character.isDigit(c) || '+' == c) {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Extract only digit characters from a phone number string.
	 */
	public static String extractDigits(final String number) {

		if (DateTextUtil.isEmpty(number)) {
			return "";
		}
		char[] array = number.toCharArray();
		StringBuffer buffer = new StringBuffer();
		char c;
		for (int i = 0; i < array.length; i++) {
			c = array[i];
			// Character.isDigit also accepts Unicode digits from other scripts, not only 0-9.
			if (Character.isDigit(c)) {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Check if a phone number is valid for a given country code.
	 * Uses JNI IsValidNumber first, then falls back to
	 * PhoneNumberUtil (libphonenumber).
	 */
	public static boolean isValidForCountry(String number, short countryCode) {
		// JNI checks the stripped number first. Then libphonenumber parses it against the code's
		// ISO region, and any exception there counts as invalid.
		String tmpParams = PhoneNumbers.stripCountryPrefix(number, countryCode);
		IsValidNumberReturnValue res = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(countryCode, tmpParams);
		boolean isValid = false;
		if (res != null && res.errCode == 0) {
			isValid = true;
		} else {
			Phonenumber.PhoneNumber phNumber = new Phonenumber.PhoneNumber();
			try {
				String iso = PhoneNumberFormatter.countryIsoForCode(countryCode);
				phNumber = PhoneNumberUtil.getInstance().parse(tmpParams, iso);
				isValid = PhoneNumberUtil.getInstance().isValidNumber(phNumber);
			} catch (Exception e) {
				e.printStackTrace();
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Strip country-code prefix from a phone number for JNI IsValidNumber
	 * calls. For code 1 a leading "1" is removed; for any other code the
	 * first two characters are removed when the number starts with the code.
	 *
	 * @param phoneNumber The phone number to strip
	 * @param countryCode The country code being tested (1=US, 86=CN, etc.)
	 * @return The number with the country prefix removed, if present
	 */
	public static String stripCountryPrefix(String phoneNumber, short countryCode) {

		String tmpParams = phoneNumber;
		// For example, ("14155550123", 1) gives "4155550123", and ("442071234567", 44) gives
		// "2071234567". Codes other than 1 always drop exactly two characters.
		if (countryCode == 1) {
			// US/CA: only strip when number starts with "1"
			if (tmpParams.indexOf("1") == 0) {
				tmpParams = tmpParams.substring(1);
			}
		} else {
			String dialTag = "" + countryCode;
			if (tmpParams.indexOf(dialTag) == 0) {
				tmpParams = tmpParams.substring(2);
			}
		}
		return tmpParams;
	}

	/**
	 * Check if phone number matches a selected country.
	 * Also uses PhoneNumberUtil.isValidNumber() when neither JNI
	 * nor getRegionCode yields a country.
	 */
	public static boolean matchesCountry(String phoneNumber, short countryCode) {

		// US/CN use the local-number check
		if (countryCode == 1 || countryCode == 86) {
			// isLocalNumber accepts either country, so the number must also be valid for the
			// selected one.
			return PhoneNumbers.isShortNumber(phoneNumber)
				|| (PhoneNumbers.isLocalNumber(phoneNumber)
					&& PhoneNumbers.isValidForCountry(PhoneNumbers.extractDigits(phoneNumber), countryCode));
		}

		if (DateTextUtil.isEmpty(phoneNumber)) {
			return false;
		}
		String originalNumber = PhoneNumbers.extractDigits(phoneNumber);

		if (PhoneNumbers.isShortNumber(originalNumber)) {
			return true;
		}

		// Try JNI validation first
		String country = null;
		String tmpParams = PhoneNumbers.stripCountryPrefix(originalNumber, countryCode);

		IsValidNumberReturnValue result = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(countryCode, tmpParams);
		if (result != null && result.errCode == 0) {
			country = "" + countryCode;
		}

		if (DateTextUtil.isEmpty(country)) {
			// getRegionCode may return the network-detected country instead of the number's own
			// country.
			country = PhoneNumbers.getRegionCode(originalNumber);
		}

		// The country is still empty only when every lookup, including network detection, gave
		// nothing.
		if (DateTextUtil.isEmpty(country)) {
			// Final fallback: use libphonenumber PhoneNumberUtil directly
			return isValidForCountry(originalNumber, countryCode);
		}

		if (country.equals(String.valueOf(countryCode))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Filter phone list by country code.
	 */
	public static ArrayList<PhoneBean> filterByCountryCode(int countryCode, ArrayList<PhoneBean> list) {

		ArrayList<PhoneBean> result = new ArrayList<PhoneBean>();
		// A null or empty list gives a new empty list, never null.
		if (list == null || list.isEmpty()) {
			return result;
		}

		for (PhoneBean bean : list) {
			if (bean.countryCode == countryCode) {
				result.add(bean);
			}
		}
		return result;
	}

	/**
	 * Get string resource ID for a country name by country code.
	 */
	public static int getCountryNameResId(int countryCode) {

		int countryName = R.string.Key_6401_US;
		if (countryCode == 1) {
			countryName = R.string.Key_6401_US;
		} else if (countryCode == 86) {
			countryName = R.string.Key_6409_China;
		} else if (countryCode == 44) {
			countryName = R.string.Key_6407_UK;
		} else if (countryCode == 34) {
			countryName = R.string.Key_6406_Spain;
		} else if (countryCode == 32) {
			countryName = R.string.Key_6405_Belgian;
		} else if (countryCode == 46) {
			countryName = R.string.Key_6408_Sweden;
		} else if (countryCode == 52) {
			countryName = R.string.Key_6410_mexico;
		} else if (countryCode != 7 && countryCode == 31) {
			countryName = R.string.Key_6404_Netherlands;
		}
		return countryName;
	}

	/**
	 * Check if a country code is in the special-country set (UK, Spain).
	 */
	public static boolean isSpecialCountry(int countryCode) {
		return countryCode == 44
			|| countryCode == 34;
	}

	// ========== The same helpers under the names other screens use ==========

	public static String digitsOnly(String number) {
		return extractDigits(number);
	}

	public static String extractNumber(String number) {
		return extractDialDigits(number);
	}

	public static String stripNumber(String number) {
		return stripCountryCode(number);
	}

	public static String normalize(String number) {
		return normalizeNumber(number);
	}

	public static String normalize(String number, Jucore jucore, android.content.Context context) {
		return normalizeNumber(number);
	}

	/** The number with its country code, strictly (see normalizeNumber). */
	public static String formatWholeNumber(String number, Jucore jucore, android.content.Context context) {
		return normalizeNumber(number);
	}

	/** The number with its country code, loosely (see normalizeNumberLoose). */
	public static String buildWholeNumber(String number, Jucore jucore, android.content.Context context) {
		return normalizeNumberLoose(number);
	}

	public static String getCountryCode(String number) {
		return getRegionCode(extractDigits(number));
	}

	public static boolean isUsNumber(String number) {
		return "1".equals(getCountryCode(number));
	}

	public static boolean isNorthAmericanNumber(String number) {
		return isUsNumber(number);
	}

	public static boolean isValidNumber(String number) {
		return isPossibleNumber(number);
	}

	public static boolean isValidNumber(String number, short countryCode) {
		return isValidForCountry(extractDigits(number), countryCode);
	}

	public static boolean matchesCountryCode(String number, short countryCode) {
		return matchesCountry(number, countryCode);
	}

	/** The countries private numbers and calls are offered for. */
	public static boolean isCountryCodeSupported(int countryCode) {
		switch (countryCode) {
			case 1:
			case 86:
			case 44:
			case 34:
			case 32:
			case 31:
			case 46:
			case 52:
				return true;
			default:
				return false;
		}
	}

	public static boolean isSpecialCountryCode(int countryCode) {
		return isSpecialCountry(countryCode);
	}

	public static String countryIsoForCode(int countryCode) {
		return PhoneNumberFormatter.countryIsoForCode(countryCode);
	}

	/** The two numbers are the same once both carry their country code. */
	public static boolean isSamePhoneNumber(String a, String b, android.content.Context context) {
		if (DateTextUtil.isEmpty(a) || DateTextUtil.isEmpty(b)) {
			return false;
		}
		return normalizeNumberLoose(a).equals(normalizeNumberLoose(b));
	}

	public static boolean isSameNumber(String a, String b, android.content.Context context) {
		return isSamePhoneNumber(a, b, context);
	}

	/** The number without the given country code in front. */
	public static String stripCountryCode(String number, int countryCode) {
		if (DateTextUtil.isEmpty(number)) {
			return "";
		}
		return stripCountryPrefix(number, (short) countryCode);
	}
}
