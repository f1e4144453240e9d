package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A reset of the super password by its secret answers and location.
 */
public class ResetSuperPasswordCmd {
	public String deviceId;
	public long userId;
	public String noCode;
	public String json;
	public String secureQAs;
	public String passwordToken;
	public String oldPasswordToken;
	public String secureCookie;
	public String gpsHint;
	public String latitude;
	public String longitude;
	public int radius;
	public String clientIp;
}
