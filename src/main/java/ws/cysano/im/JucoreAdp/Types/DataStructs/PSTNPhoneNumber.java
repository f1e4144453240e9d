package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A phone number split into country code, destination code and the rest.
 */
public class PSTNPhoneNumber {
	public String countryCode;
	public String destCode;
	public String remainNum;
	public String fullNumber;
}
