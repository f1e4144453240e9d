package app.model.pending;

import app.core.chat.PendingMessage;

import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;

/**
 * The name the account reset queues its pending messages under; one kind with PendingMessage.
 */
public class PendingChatAction extends PendingMessage {
	public PendingChatAction(long userId, DtMessage content, int sendType, int messageType) {
		super(userId, content, sendType, messageType);
	}
}
