package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A private number as the server granted it; times are in seconds.
 */
public class OrderTelviVexResult {
	public String phoneNumber;
	public int payType;
	public double gainTime;
	public double payTime;
	public double expireTime;
	public int payYears;
	public int provision;
}
