package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A call provider behind a phone gateway.
 */
public class SIPProviderInfo {
	public int sipId;
	public String sipServerAddress;
	public int codec;
	public PSTNPhoneNumber phoneInfo;
}
