package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * What the app sends to activate this device on an existing account with its password.
 */
public class ActivatePaswordCmd {
	public long userId;
	public String password;
	public int countryCode;
	public String deviceName;
	public String deviceModel;
	public String deviceOSVer;
	public int osType;
	public String devicePushMsgToken;
	public int enum_android_push_provider;
}
