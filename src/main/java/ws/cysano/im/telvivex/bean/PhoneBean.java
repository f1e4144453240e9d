/*
 * Extends a private-phone item of the user with plan, balance, sort and display fields. It adds
 * number-formatting helpers and a copy constructor from the base item. The formatting helpers cut
 * the leading country or area digits off phoneNumber, and only their decimal lengths are used.
 * Equality and hashing use countryCode, areaCode and phoneNumber.
 */
package ws.cysano.im.telvivex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.telvivex.parcel.PhoneBeanCreator;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;

public class PhoneBean extends PrivatePhoneItemOfMine implements Parcelable {
	public long balance;

	/**
	 * Starts at 1 unless changed; the copy constructor leaves it at this default.
	 */
	public int priority = 1;

	public int type;

	public String planCode;

	public String planCodeAlt;

	public void setPlanCodeAlt(String code) {
		planCodeAlt = code;
	}

	public String planName;

	public long createTime;

	public long lastSyncTime;

	public long lastUpdateTime;

	public int level;

	public boolean hidden;

	public int quota;

	public int count;

	public String extra;

	public String remark;

	public int sortOrder = 0;

	public int sortIndex;

	public PhoneBean() {
		super();
	}

	/**
	 * Copies the inherited fields of item one by one. Fields declared only here keep their
	 * defaults: priority 1, sortOrder 0, and null or zero for the rest.
	 */
	public PhoneBean(PrivatePhoneItemOfMine item) {
		countryCode = item.countryCode;
		areaCode = item.areaCode;
		phoneNumber = item.phoneNumber;
		payType = item.payType;
		gainTime = item.gainTime;
		payTime = item.payTime;
		expireTime = item.expireTime;
		rewardTime = item.rewardTime;
		displayName = item.displayName;
		primaryFlag = item.primaryFlag;
		silentFlag = item.silentFlag;
		suspendFlag = item.suspendFlag;
		callForwardFlag = item.callForwardFlag;
		forwardNumber = item.forwardNumber;
		forwardCountryCode = item.forwardCountryCode;
		forwardDestCode = item.forwardDestCode;
		defaultGreetings = item.defaultGreetings;
		voicemailStatus = item.voicemailStatus;
		voicemailExpireTime = item.voicemailExpireTime;
		useVoicemail = item.useVoicemail;
		voicemailId = item.voicemailId;
		autoSMSReply = item.autoSMSReply;
		autoSMSContent = item.autoSMSContent;
		provision = item.provision;
		filterString = item.filterString;
		providerId = item.providerId;
		packageServiceId = item.packageServiceId;
	}

	public String label;

	public int status;

	/** True when the user gave this number a name of its own (displayName). */
	public boolean hasCustomName() {
		return !StringUtil.isEmpty(displayName);
	}

	public String getCustomName() {
		return displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Strips only the country-code digits. Example: countryCode 1 and phoneNumber "12125551234"
	 * give "1|2125551234".
	 */
	public String getCountryPrefixNumber() {
		if (isPhoneEmpty()) {
			return "";
		}

		String prefix = String.valueOf(countryCode);
		String number = phoneNumber.substring(prefix.length());
		return countryCode + "|" + number;
	}

	public String getInternationalNumber() {
		if (isPhoneEmpty()) {
			return "";
		}

		String prefix = String.valueOf(countryCode) + String.valueOf(areaCode);
		String number = phoneNumber.substring(prefix.length());
		return "+" + String.valueOf(countryCode) + " " + String.valueOf(areaCode) + number;
	}

	public String getFormattedNumber() {
		if (isPhoneEmpty()) {
			return "";
		}

		// A foreign country code returns the "+cc area+local" form. Otherwise the local part is
		// grouped in fours from the right, so "5551234" with areaCode 212 becomes "(212)555-1234".
		if (isForeignCountry()) {
			return getInternationalNumber();
		} else {
			String prefix = String.valueOf(countryCode) + String.valueOf(areaCode);
			String number = phoneNumber.substring(prefix.length());
			StringBuilder result = new StringBuilder(number);
			for (int i = result.length() - 4; i > 0; i -= 4) {
				result.insert(i, "-");
			}
			number = result.toString();
			return "(" + areaCode + ")" + number;
		}
	}

	public String getForwardInternationalNumber() {
		if (isPhoneEmpty()) {
			return "";
		}

		// Cuts as many leading characters from forwardNumber as countryCode has digits, and
		// prefixes countryCode, not forwardCountryCode. Example: countryCode 1 and forwardNumber
		// "14155550000" give "+1 4155550000".
		String forward = forwardNumber.substring(String.valueOf(countryCode).length());
		return "+" + String.valueOf(countryCode) + " " + forward;
	}

	//是否过期
	public boolean isExpired() {
        // The double is truncated toward zero, so 0.9 becomes 0 and counts as expired, and so does
        // any negative value.
        return (long)expireTime <= 0;
	}

	public boolean isForeignCountry() {
		return countryCode > 0 && countryCode != 1;
	}

	public final boolean isPhoneEmpty() {
		return phoneNumber == null || StringUtil.isEmpty(phoneNumber);
	}

	/**
	 * Only these two plan codes count; an empty or other code gives false.
	 */
	public boolean isPlanEligible() {
		return !StringUtil.isEmpty(planCode)
				&& (planCode.equals("ST_AND_IAP_CALLINGPLAN_11") || planCode.equals("ST_AND_NEWCALLINGPLAN_01"));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || phoneNumber == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Only another PhoneBean can be equal. A null phoneNumber here is never equal,
		// even to itself.
		if (!(obj instanceof PhoneBean)) {
			return false;
		}
		PrivatePhoneItemOfMine other = (PhoneBean) obj;
		return countryCode == other.countryCode && areaCode == other.areaCode && phoneNumber.equals(other.phoneNumber);
	}

	@Override
	public int hashCode() {
		// Hashing uses the same three fields as equals, so equal beans hash alike.
		int result = 37;
		result = 37 * result + countryCode;
		result = 37 * result + areaCode;

		result = combineHash(phoneNumber, result);

		return result;
	}

	public final int combineHash(String item, int result) {
		if (item != null) {
			result = 37 * result + item.hashCode();
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values are written in this sequence, and a reader must take them in the same order.
		// Booleans go in as 1 or 0, and expireTime as a double. Balance, priority, gainTime,
		// payTime and rewardTime are among the fields left out.
		dest.writeInt(countryCode);
		dest.writeInt(areaCode);
		dest.writeString(phoneNumber);
		dest.writeInt(payType);
		dest.writeDouble(expireTime);
		dest.writeString(displayName);
		dest.writeInt(primaryFlag ? 1 : 0);
		dest.writeInt(silentFlag ? 1 : 0);
		dest.writeInt(suspendFlag ? 1 : 0);
		dest.writeInt(callForwardFlag ? 1 : 0);
		dest.writeString(forwardNumber);
		dest.writeInt(forwardCountryCode);
		dest.writeInt(forwardDestCode);
		dest.writeInt(useVoicemail);
		dest.writeInt(defaultGreetings);
		dest.writeInt(autoSMSReply);
		dest.writeString(voicemailId);
		dest.writeString(autoSMSContent);
		dest.writeString(label);
		dest.writeString(planCode);
		dest.writeString(planName);
		dest.writeInt(status);
		dest.writeInt(level);
		dest.writeInt(count);
		dest.writeString(filterString);
	}

	public static final Creator<PhoneBean> CREATOR = new PhoneBeanCreator();
}
