package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * An order for a private number.
 */
public class OrderTelviVexParam {
	public int countryCode;
	public int areaCode;
	public String phoneNumber;
	public int phoneType;
	public int payType;
	public int payYears;
	public int primaryFlag;
	public String displayName;
}
