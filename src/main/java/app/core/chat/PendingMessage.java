package app.core.chat;

import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;

/**
 * A message or request queued while offline and sent on the next sync: sendType 1 is a message
 * to userId, sendType 2 a deactivation request.
 */
public class PendingMessage {
	public long userId;
	public DtMessage content;
	public int sendType;
	public int messageType;

	public PendingMessage(long userId, DtMessage content, int sendType, int messageType) {
		this.userId = userId;
		this.content = content;
		this.sendType = sendType;
		this.messageType = messageType;
	}
}
