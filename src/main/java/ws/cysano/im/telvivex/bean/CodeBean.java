/*
 * Extends an applicable private-phone record with verification state (verified, sent, request id,
 * code type, code, retry count, note). Its string helpers cut the leading countryCode and areaCode
 * digits off phoneNumber and reformat the local part. Equality and hashing use countryCode,
 * areaCode and phoneNumber.
 */
package ws.cysano.im.telvivex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.telvivex.parcel.CodeBeanCreator;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneInfoCanApply;

public class CodeBean extends PrivatePhoneInfoCanApply implements Parcelable {

	public boolean verified;

	public boolean sent;

	public String requestId;

	public int codeType;

	public String code;

	public int retryCount;

	public String note;

	/**
	 * Only the decimal length of countryCode plus areaCode is used to cut phoneNumber, and a
	 * shorter phoneNumber makes substring throw. Example: countryCode 1, areaCode 212 and
	 * phoneNumber "12125551234" give the prefix "1212" and the local part "5551234", so the result
	 * is "(212)555-1234".
	 */
	public String getFormattedNumber() {
		if (isPhoneEmpty()) {
			return "";
		}

		String prefix = String.valueOf(countryCode) + String.valueOf(areaCode);
		String number = phoneNumber.substring(prefix.length());
		StringBuilder result = new StringBuilder(number);
		int i = result.length() - 4;
		// A hyphen goes in every four characters counted from the right, and i > 0 stops a leading
		// hyphen: "12345678" becomes "1234-5678" and the loop ends at i = 0.
		while (i > 0) {
			result.insert(i, "-");
			i -= 4;
		}
		number = result.toString();
		return "(" + areaCode + ")" + number;
	}

	/**
	 * Example: the local part "5551234" gives "(212)555-XXXX". With four or fewer local
	 * characters, Math.max keeps nothing before the mask, so the result is "(212)-XXXX".
	 */
	public String getMaskedNumber() {
		if (isPhoneEmpty()) {
			return "";
		}

		String prefix = String.valueOf(countryCode) + String.valueOf(areaCode);
		String number = phoneNumber.substring(prefix.length());
		// The last four digits of the local part are replaced by "-XXXX".
		return "(" + areaCode + ")" + number.substring(0, Math.max(0, number.length() - 4)) + "-" + "XXXX";
	}

	/**
	 * Example: countryCode 1, areaCode 212 and local part "5551234" give "+1 2125551234".
	 */
	public String getInternationalNumber() {
		if (isPhoneEmpty()) {
			return "";
		}

		String prefix = String.valueOf(countryCode) + String.valueOf(areaCode);
		String number = phoneNumber.substring(prefix.length());
		return "+" + String.valueOf(countryCode) + " " + String.valueOf(areaCode) + number;
	}

	/**
	 * Zero, negative values and 1 all count as domestic.
	 */
	public boolean isForeignCountry() {
		return countryCode > 0 && countryCode != 1;
	}

	public final boolean isPhoneEmpty() {
		return phoneNumber == null || StringUtil.isEmpty(phoneNumber);
	}

	@Override
	public boolean equals(Object obj) {
		// A bean with a null phoneNumber is never equal to anything, not even itself. Only another
		// CodeBean can be equal.
		if (obj == null || phoneNumber == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof CodeBean)) {
			return false;
		}
		CodeBean other = (CodeBean) obj;
		return countryCode == other.countryCode && areaCode == other.areaCode && phoneNumber.equals(other.phoneNumber);
	}

	@Override
	public int hashCode() {
		// Hashing uses the same three fields as equals, so equal beans hash alike.
		int result = 37;
		result = 37 * result + countryCode;
		result = 37 * result + areaCode;
		return combineHash(phoneNumber, result);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(countryCode);
		dest.writeInt(areaCode);
		dest.writeString(phoneNumber);
		dest.writeString(isoCountryName);
		dest.writeInt(providerId);
		dest.writeInt(phoneType);
		dest.writeInt(codeType);
		dest.writeInt(retryCount);
		dest.writeInt(sent ? 1 : 0);
		dest.writeString(note);
		dest.writeInt(verified ? 1 : 0);
		dest.writeString(packageServiceId);
		dest.writeString(cityName);
		dest.writeInt(category);
	}

	/**
	 * A null item leaves result unchanged.
	 */
	public final int combineHash(String item, int result) {
		if (item != null) {
			result = 37 * result + item.hashCode();
		}
		return result;
	}

	/**
	 * Android finds the static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Creator<CodeBean> CREATOR = new CodeBeanCreator();
}
