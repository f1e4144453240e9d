package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.io.Serializable;

/**
 * The versions of the account's friend list and profile on the server.
 */
public class LoginResponse implements Serializable {
	public int friendVersionCode;
	public int profileVersionCode;
}
