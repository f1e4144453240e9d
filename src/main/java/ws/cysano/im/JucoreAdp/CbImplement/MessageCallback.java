package ws.cysano.im.JucoreAdp.CbImplement;

import app.broadcast.JucoreSession;
import k.a.a.l.e.chatlistener.IncomingMessageListener;
import msg.cache.MsgCache;
import ws.cysano.im.JucoreAdp.Message.IMessageCallback;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingGroupMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;

/**
 * Hands incoming messages and delivery receipts to the session's message listener (nothing
 * arrives before the session starts one), and messages that could not be sent to the resend
 * queue.
 */
public class MessageCallback implements IMessageCallback {
	@Override
	public void OnMessageIn(IncomingMessage message) {
		IncomingMessageListener listener = JucoreSession.messageListener;
		if (listener != null) {
			listener.onMessageReceived(message);
		}
	}

	@Override
	public void OnGroupMessageIn(IncomingGroupMessage message) {
		IncomingMessageListener listener = JucoreSession.messageListener;
		if (listener != null) {
			listener.onGroupMessageReceived(message);
		}
	}

	@Override
	public void OnMessageDelivered(long msgId) {
		IncomingMessageListener listener = JucoreSession.messageListener;
		if (listener != null) {
			listener.onMessageIdReceived(msgId);
		}
	}

	@Override
	public void OnMessageSendFailed(long toId, int toGroupId, DtMessage message, int sendFlags) {
		if (toGroupId == 0) {
			MsgCache.cacheUserMessage(toId, message, sendFlags);
		} else {
			MsgCache.cacheGroupMessage(toId, toGroupId, message, sendFlags);
		}
	}
}
