package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * Whether a phone number is valid for its country (errCode 0), and its area code.
 */
public class IsValidNumberReturnValue {
	public int errCode;
	public short areaCode;
}
