package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A message that arrived in a group, with its sender.
 */
public class IncomingGroupMessage {
	public long toGroupID;
	public GroupContact fromUser;
	public long msgTimestamp;
	public long msgFlag;
	public DtMessage msg;
}
