package app.telvivex;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;
import java.util.Map;

import app.core.AppState;
import app.pstn.call.CallLogUpdater;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.notify.CallLogNotifier;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PSTNPhoneNumber;
import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * The private (PSTN) numbers' helpers: a number's country calling code and parts (read with
 * libphonenumber), whether one of the account's private numbers can take a call now (not
 * suspended), and what follows the end of a received call.
 */
public class CallEndHelper {

	/** The silent and suspend flags of the account's numbers, as last prepared or changed. */
	private static final Map<String, boolean[]> numberFlags = new HashMap<String, boolean[]>();

	private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

	/** The whole number (country code first) the digits make, or null when they make none. */
	public String lookupFullNumber(String digits) {
		Phonenumber.PhoneNumber number = parseWhole(digits);
		return number == null ? null : number.getCountryCode() + "" + number.getNationalNumber();
	}

	/** The country calling code the whole number starts with, or null when it has none. */
	public String lookupCountryCode(String digits) {
		Phonenumber.PhoneNumber number = parseWhole(digits);
		return number == null ? null : String.valueOf(number.getCountryCode());
	}

	/** The same as {@link #lookupCountryCode(String)}, as a number (0: none). */
	public short extractShortCode(String digits) {
		Phonenumber.PhoneNumber number = parseWhole(digits);
		return number == null ? 0 : (short) number.getCountryCode();
	}

	public short formatNumber(String digits) {
		return extractShortCode(digits);
	}

	/** The number's parts in the country with the calling code, or null when it isn't valid there. */
	public PSTNPhoneNumber wrapPSTNPhoneNumber(String number, String countryCode) {
		if (number == null || countryCode == null || countryCode.length() == 0) {
			return null;
		}
		String digits = number.replaceAll("[^0-9]", "");
		String code = countryCode.replaceAll("[^0-9]", "");
		if (digits.startsWith(code) && parseWhole(digits) != null) {
			digits = digits.substring(code.length());
		}
		try {
			Phonenumber.PhoneNumber parsed = util.parse("+" + code + digits, "ZZ");
			if (!util.isValidNumber(parsed)) {
				return null;
			}
			String national = String.valueOf(parsed.getNationalNumber());
			int areaLength = util.getLengthOfGeographicalAreaCode(parsed);
			PSTNPhoneNumber result = new PSTNPhoneNumber();
			result.countryCode = String.valueOf(parsed.getCountryCode());
			result.destCode = national.substring(0, areaLength);
			result.remainNum = national.substring(areaLength);
			result.fullNumber = result.countryCode + national;
			return result;
		} catch (NumberParseException e) {
			return null;
		}
	}

	public PSTNPhoneNumber parseNumber(String number, String countryCode) {
		return wrapPSTNPhoneNumber(number, countryCode);
	}

	public PSTNPhoneNumber parsePstnNumber(String number, String countryCode) {
		return wrapPSTNPhoneNumber(number, countryCode);
	}

	/** Whether the number is one of the signed-in account's private numbers. */
	public boolean isPhoneNumberAssigned(String phoneNumber) {
		return bean(phoneNumber) != null;
	}

	/** Reads the private number's flags, for the checks of an incoming call. */
	public void prepareNumber(String phoneNumber) {
		PhoneBean bean = bean(phoneNumber);
		if (bean != null) {
			updateFlags(bean.silentFlag, bean.suspendFlag, phoneNumber);
		}
	}

	/** Whether the private number can take a call: it is the account's and not suspended. */
	public boolean isNumberAvailable(String phoneNumber) {
		boolean[] flags;
		synchronized (numberFlags) {
			flags = numberFlags.get(phoneNumber);
		}
		if (flags == null) {
			PhoneBean bean = bean(phoneNumber);
			return bean != null && !bean.suspendFlag;
		}
		return !flags[1];
	}

	/** Keeps the number's silent and suspend flags as the user has just set them. */
	public void updateFlags(boolean silent, boolean suspend, String phoneNumber) {
		synchronized (numberFlags) {
			numberFlags.put(phoneNumber, new boolean[]{silent, suspend});
		}
	}

	/** A received call to the private number localNumber rang out: a missed call. */
	public void onCallNotAnswered(String remoteNumber, String localNumber, Context context) {
		String userId = TelviVexTableOperation.getUserIdByPhone(localNumber);
		if (userId != null) {
			CallLogNotifier.notifyMissedCall(remoteNumber, localNumber, userId);
		}
	}

	/** A received call has ended: it goes into the private numbers' call history. */
	public void onIncomingCallFinished(String remoteNumber, String localNumber, Context context) {
		new CallLogUpdater().refreshCallHistory();
	}

	private PhoneBean bean(String phoneNumber) {
		if (phoneNumber == null) {
			return null;
		}
		return TelviVexTableOperation.getPhoneBean(String.valueOf(AppState.getInstance().getUserId()), phoneNumber);
	}

	/** The digits read as a whole number (with its country code), or null. */
	private Phonenumber.PhoneNumber parseWhole(String digits) {
		if (digits == null) {
			return null;
		}
		String digitsOnly = digits.replaceAll("[^0-9]", "");
		if (digitsOnly.length() == 0) {
			return null;
		}
		try {
			Phonenumber.PhoneNumber number = util.parse("+" + digitsOnly, "ZZ");
			return util.isValidNumber(number) ? number : null;
		} catch (NumberParseException e) {
			return null;
		}
	}
}
