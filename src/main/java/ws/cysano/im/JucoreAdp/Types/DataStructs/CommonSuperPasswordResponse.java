package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A REST answer about the super password.
 */
public class CommonSuperPasswordResponse {
	public int errCode;
	public String errReason;
	public long userId;
	public int leftTryTimes;
	public int leftLockTime;
	public String secureCookie;
	public String spaceUrl;
	public String gpsHint;
	public int lat;
	public int lng;
}
