package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A private number of the account with its settings (times in seconds), and what the app keeps
 * about it: its plan, order and payment, and what is left of its minutes and texts.
 */
public class PrivatePhoneItemOfMine {
	public int countryCode;
	public int areaCode;
	public String phoneNumber;
	public int payType;
	public double gainTime;
	public double payTime;
	public double expireTime;
	public double rewardTime;
	public String displayName;
	public boolean primaryFlag;
	public boolean silentFlag;
	public boolean suspendFlag;
	public boolean callForwardFlag;
	public String forwardNumber;
	public int forwardCountryCode;
	public int forwardDestCode;
	public int defaultGreetings;
	public int voicemailStatus;
	public double voicemailExpireTime;
	public int useVoicemail;
	public String voicemailId;
	public int autoSMSReply;
	public String autoSMSContent;
	public int provision;
	public String filterString;
	public int providerId;
	public String packageServiceId;
	public String productId;
	public int planId;
	public long endTime;
	public int remainMinutes;
	public int remainTexts;
	public int remainingMinutes;
	public int remainingTexts;
	public int readFlag;
	public int payStatus;
	public int payWay;
	public int tradeNo;
	public String paymentId;
	public String orderId;
	public String ownerId;
	public String coupon;
	public String couponId;
	public long getNumberTime;
	public String nickname;
	public String packageName;
	public String publicNumberId;
	public String greetingPath;
	public String filter;
	public String data2;
	public String data3;
	public boolean data1Flag;
	public boolean limited;
	public boolean customerServiceFlag;
	public int secondBundleStatus;

	public String getNumber() {
		return phoneNumber;
	}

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

	public String getDisplayNumber() {
		return useShortFormat() ? getShortNumber() : getFullNumber();
	}

	/** The name given to the number, else the number itself. */
	public String getLabel() {
		return displayName != null && !displayName.isEmpty() ? displayName : getDisplayNumber();
	}

	/** "+code number", the forward number without its country code; "" when none is set. */
	public String getForwardNumberDisplay() {
		if (forwardNumber == null || forwardNumber.isEmpty()) {
			return "";
		}
		String code = String.valueOf(forwardCountryCode);
		String number = forwardNumber.startsWith(code) ? forwardNumber.substring(code.length()) : forwardNumber;
		return "+" + code + " " + number;
	}

	/** The name's pinyin is what a search matches the number by. */
	public void setPinyin(String pinyin) {
		filterString = pinyin;
	}
}
