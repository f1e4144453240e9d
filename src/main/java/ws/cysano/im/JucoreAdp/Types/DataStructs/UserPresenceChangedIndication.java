package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A friend's new presence message.
 */
public class UserPresenceChangedIndication {
	public long Friend;
	public int presenceStatus;
	public String pszPresenceMsg;
}
