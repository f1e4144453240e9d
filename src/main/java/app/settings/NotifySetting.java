package app.settings;

/**
 * What one notification of a friend, a group or a private number shows and plays. A null text
 * or "default" means the app's default text; "off" as a sound or vibrate mode means none.
 */
public class NotifySetting {

	// texts
	public String alertText;
	public String messageText;
	public String missedAlertText;
	public String smsContent;
	public String callContent;
	public String missedCallContent;
	public String inviteText;
	public String missedText;
	public String groupText;
	public int alertMessage;
	/** Set by the notifier when a custom text fell back to the default one. */
	public boolean usesDefaultText;

	// sounds
	public String ringtone = "default";
	public String callRing;
	public String soundName = "default";
	public String toneName;
	public String soundUri;
	public int soundId;
	public int smsSound;
	public int groupMsgTone;

	// vibration
	public boolean vibrate;
	public boolean vibrateEnabled;
	public String vibrateMode = "default";
}
