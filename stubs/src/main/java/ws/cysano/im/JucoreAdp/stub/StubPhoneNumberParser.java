package ws.cysano.im.JucoreAdp.stub;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import ws.cysano.im.JucoreAdp.PhoneNumberParser.PhoneNumberParserInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IsValidNumberReturnValue;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PhoneNumber;

/**
 * Stands in for the native core's phone number parser, with libphonenumber's data.
 */
public class StubPhoneNumberParser implements PhoneNumberParserInstance {
	private static final int ERR_INVALID = 1;

	private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** The number in its country, or null when it isn't a valid number there. */
	private Phonenumber.PhoneNumber parse(int countryCode, String number) {
		try {
			String region = util.getRegionCodeForCountryCode(countryCode);
			Phonenumber.PhoneNumber pn = util.parse(digits(number), region);
			return util.isValidNumber(pn) ? pn : null;
		} catch (Exception e) {
			return null;
		}
	}

	private short areaCode(Phonenumber.PhoneNumber pn) {
		String national = util.getNationalSignificantNumber(pn);
		int len = util.getLengthOfGeographicalAreaCode(pn);
		return len <= 0 ? 0 : Short.parseShort(national.substring(0, len));
	}

	private static String whole(Phonenumber.PhoneNumber pn) {
		return pn.getCountryCode() + PhoneNumberUtil.getInstance().getNationalSignificantNumber(pn);
	}

	@Override
	public boolean CreatePhoneParser() {
		return util != null;
	}

	@Override
	public IsValidNumberReturnValue IsValidNumber(short countryCode, String number) {
		IsValidNumberReturnValue r = new IsValidNumberReturnValue();
		Phonenumber.PhoneNumber pn = parse(countryCode, number);
		r.errCode = pn == null ? ERR_INVALID : 0;
		r.areaCode = pn == null ? 0 : areaCode(pn);
		return r;
	}

	@Override
	public short GetCountryCode(String wholeNumber) {
		try {
			return (short) util.parse("+" + digits(wholeNumber), "ZZ").getCountryCode();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String FormatToWholeNumber(short countryCode, String number) {
		Phonenumber.PhoneNumber pn = parse(countryCode, number);
		return pn == null ? countryCode + digits(number) : whole(pn);
	}

	/** "" when the local number is not valid in the country of phoneNumber. */
	@Override
	public String BuildWholeNumber(String localNumber, PhoneNumber phoneNumber, int flags) {
		Phonenumber.PhoneNumber pn = parse(phoneNumber.countryCode, localNumber);
		if (pn == null) {
			return "";
		}
		phoneNumber.areacode = areaCode(pn);
		phoneNumber.localNumLen = (byte) digits(localNumber).length();
		phoneNumber.wholePhoneNum = whole(pn);
		return phoneNumber.wholePhoneNum;
	}
}
