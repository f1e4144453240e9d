package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A phone number as the number parser takes it.
 */
public class PhoneNumber {
	public short countryCode;
	public short areacode;
	public byte localNumLen;
	public String wholePhoneNum;
}
