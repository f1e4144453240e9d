package ws.cysano.im.JucoreAdp.PhoneNumberParser;

import ws.cysano.im.JucoreAdp.Types.DataStructs.IsValidNumberReturnValue;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PhoneNumber;

/**
 * The core's phone number parser.
 */
public interface PhoneNumberParserInstance {
	boolean CreatePhoneParser();

	IsValidNumberReturnValue IsValidNumber(short countryCode, String number);

	/** The country calling code a whole number (digits, with or without +) starts with; 0 if none. */
	short GetCountryCode(String wholeNumber);

	/** The number with its country code in front, digits only. */
	String FormatToWholeNumber(short countryCode, String number);

	/** Fills the number's parts from the local number; returns the whole number. */
	String BuildWholeNumber(String localNumber, PhoneNumber phoneNumber, int flags);
}
