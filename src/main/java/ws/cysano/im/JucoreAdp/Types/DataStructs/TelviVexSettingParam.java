package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * The settings of a private number (flags are 0 or 1).
 */
public class TelviVexSettingParam {
	public String phoneNumber;
	public String displayName;
	public int primaryFlag;
	public int silentFlag;
	public int suspendFlag;
	public int callForwardFlag;
	public String forwardNumber;
	public int forwardCountryCode;
	public int forwardDestCode;
	public int useVoicemail;
	public int defaultGreetings;
	public String voicemailId;
	public int autoSMSReply;
	public String autoSMSContent;
}
