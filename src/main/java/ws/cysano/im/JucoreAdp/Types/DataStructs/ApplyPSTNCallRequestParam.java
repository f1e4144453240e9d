package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A request for a call from a private number to a phone number.
 */
public class ApplyPSTNCallRequestParam {
	public long callerId;
	public int enum_pstn_call_type;
	public int callerESId;
	public int callerESCloudId;
	public String networkId;
	public PSTNPhoneNumber targetPhoneNumer;
	public PSTNPhoneNumber callerPhoneNumber;
	public int preferredPid;
	public int callVersion;
	public short fromCountryCode;
}
