package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * The code the user received, with the push channel the server should use for this device.
 */
public class ActivationCmd {
	public int confirmCode;
	public String pushMsgToken;
	public int enum_pushProvider;
}
