package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A friend's presence: its status and message.
 */
public class FriendPresence {
	public long userId;
	public int presenceStatus;
	public String presenceMessage;
}
