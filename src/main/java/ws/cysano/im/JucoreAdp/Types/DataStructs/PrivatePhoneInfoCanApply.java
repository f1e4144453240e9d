package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A private number that can be applied for.
 */
public class PrivatePhoneInfoCanApply {
	public int countryCode;
	public int areaCode;
	public String phoneNumber;
	public String isoCountryName;
	public int providerId;
	public int phoneType;
	public String packageServiceId;
	public String cityName;
	public int category;
}
