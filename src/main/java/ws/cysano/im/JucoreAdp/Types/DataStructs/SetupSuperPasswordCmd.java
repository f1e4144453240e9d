package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A first setup of the super password.
 */
public class SetupSuperPasswordCmd {
	public String deviceId;
	public long userId;
	public String token;
	public String noCode;
	public String json;
	public String secureQAs;
	public String passwordToken;
	public String secureCookie;
	public String gpsHint;
	public String latitude;
	public String longitude;
	public int radius;
	public String clientIP;
}
