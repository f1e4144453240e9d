package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.io.Serializable;

/**
 * One entry of the account's friend list on the server (type 1 or more is a group).
 */
public class Friend implements Serializable {
	public long userId;
	public long publicUserID;
	public String displayName;
	public String publicKey;
	public int type;
	public int flag;
	public int profileVersionCode;
}
