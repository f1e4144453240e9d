package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.util.Vector;

/**
 * A phone gateway server with the call providers behind it.
 */
public class PSTNPGSInfo {
	public String agentId;
	public Vector<SIPProviderInfo> sipProviderList;
}
