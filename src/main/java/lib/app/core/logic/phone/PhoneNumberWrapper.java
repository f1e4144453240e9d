package lib.app.core.logic.phone;

import app.telvivex.CallEndHelper;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PSTNPhoneNumber;

/**
 * Splits a phone number into the core's country code and remaining number.
 */
public class PhoneNumberWrapper {

	/** Null when the number can't be parsed for the country code. */
	public PSTNPhoneNumber wrap(String phoneNumber, String countryCode) {
		return new CallEndHelper().wrapPSTNPhoneNumber(phoneNumber, countryCode);
	}
}
