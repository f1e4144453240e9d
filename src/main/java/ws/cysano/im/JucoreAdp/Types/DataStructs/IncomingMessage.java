package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A message that arrived from one user.
 */
public class IncomingMessage {
	public GroupContact fromUser;
	public long msgTimestamp;
	public long msgFlag;
	public DtMessage msg;
}
