package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * The gateways that relay texts between a private number and the user's own number.
 */
public class SMSGatewayItem {
	public String phoneNumber;
	public String myPhoneNumber;
	public long gatewayPrimary;
	public String gatewayPrimaryPids;
	public long gatewayBackup;
	public String gatewayBackupPids;
}
