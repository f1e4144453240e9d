package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A private number that can be applied for, with what the app shows and keeps about it.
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
	public String countryName;
	public String displayName;
	public boolean primaryFlag;
	public boolean isFeatureNumber;
	/** True for a row that lists a number, false for a heading. */
	public boolean numberItem;

	/** Numbers of country code 1 (or none) show in the short local form. */
	public boolean useShortFormat() {
		return countryCode <= 1;
	}

	/** "(area)local", the local part after the country and area codes. */
	public String getShortNumber() {
		String prefix = String.valueOf(countryCode) + areaCode;
		if (phoneNumber == null || !phoneNumber.startsWith(prefix)) {
			return phoneNumber == null ? "" : phoneNumber;
		}
		return "(" + areaCode + ")" + phoneNumber.substring(prefix.length());
	}

	public String getFullNumber() {
		return phoneNumber == null ? "" : "+" + phoneNumber;
	}

	/** The place the number belongs to: its city, else its country. */
	public String getTitle() {
		if (cityName != null && !cityName.isEmpty()) {
			return cityName;
		}
		return countryName != null && !countryName.isEmpty() ? countryName : isoCountryName;
	}
}
