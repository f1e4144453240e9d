package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A login with the presence to show once logged in.
 */
public class LoginCmd {
	public int enum_PRESENCE;
	public String presenceMessage;
}
