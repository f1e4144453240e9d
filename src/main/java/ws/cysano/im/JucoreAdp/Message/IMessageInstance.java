package ws.cysano.im.JucoreAdp.Message;

import app.core.base.model.messaging.cache.MessageIdCache;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;

/**
 * Sends messages through the core. A send returns whether the message went out; the server's
 * acknowledgement comes later through IMessageCallback.
 */
public interface IMessageInstance {
	long AllocMessageID();

	void SetMessageIDCache(MessageIdCache cache);

	boolean SendMsgToUser(long userId, DtMessage message, int sendFlags);

	boolean SendMsgToUser(long userId, DtMessage message, int sendFlags, boolean encrypted);

	boolean SendMsgToUser(long[] userIds, int count, DtMessage message, int sendFlags);

	boolean SendMsgToGroup(long groupId, int subGroupId, DtMessage message, int sendFlags);

	void GetWebOfflineMessage(long cmdCookie, int commandTag, boolean all);

	void DelWebOfflineMessageByID(long cmdCookie, int commandTag, long messageId, boolean all);
}
