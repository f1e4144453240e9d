package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A user as the friend list and search know it.
 */
public class UserItem {
	public long userId;
	public long publicUserID;
	public String displayName;
}
