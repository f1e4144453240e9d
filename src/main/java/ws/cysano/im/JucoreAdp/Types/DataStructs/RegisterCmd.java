package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A registration of a phone number with this device.
 */
public class RegisterCmd {
	public int countryCode;
	public int areaCode;
	public String wholephoneNum;
	public int reaskActiveCode;
	public int enum_activecode_through;
	public int enum_activecode_language;
	public String deviceName;
	public String deviceModel;
	public String deviceOSVer;
	public int osType;
	public String publicKey;
}
