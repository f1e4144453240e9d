package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A private number of the account with its settings; times are in seconds.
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
}
