package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.util.Vector;

/**
 * The gateways that relay texts for a private number.
 */
public class GetSMSGatewayResponse {
	public Vector<SMSGatewayItem> gatewayList;
}
