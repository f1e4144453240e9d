package ws.cysano.im.JucoreAdp.Message;

import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingGroupMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;

/**
 * What the core reports about messages: those that arrive, and the fate of those sent.
 */
public interface IMessageCallback {
	void OnMessageIn(IncomingMessage message);

	void OnGroupMessageIn(IncomingGroupMessage message);

	/** The server took the message with this id. */
	void OnMessageDelivered(long msgId);

	/** The message could not be sent; toGroupId is 0 for a message to a user. */
	void OnMessageSendFailed(long toId, int toGroupId, DtMessage message, int sendFlags);
}
