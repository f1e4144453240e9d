package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A change of the super password, with the old and new password tokens.
 */
public class ChangeSuperPasswordCmd {
	public String deviceId;
	public long userId;
	public String token;
	public String emailMd5;
	public String oldPasswordToken;
	public String passwordToken;
	public String secureQAs;
	public String secureCookie;
	public String gpsHint;
	public String latitude;
	public String longitude;
	public int radius;
}
