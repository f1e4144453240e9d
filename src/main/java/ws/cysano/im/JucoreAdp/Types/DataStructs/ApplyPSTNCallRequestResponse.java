package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.util.Vector;

/**
 * The server's answer to a phone call request: the transaction, the gateways to use and the balance.
 */
public class ApplyPSTNCallRequestResponse {
	public long transactionId;
	public String securityToken;
	public double balance;
	public int pgsCfgTimeToNotifyCharge;
	public int pgsCfgTimeToNotifyBalanceExhausted;
	public Vector<PSTNPGSInfo> pgsList;
}
