package ws.cysano.im.JucoreAdp.stub;

import java.util.Iterator;

import app.core.base.model.messaging.cache.MessageIdCache;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Message.IMessageCallback;
import ws.cysano.im.JucoreAdp.Message.IMessageInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;

/**
 * Stands in for the native core's messaging: a message to a user the server knows (or a group
 * the sender belongs to) is acknowledged by the server; one sent while not connected, or to
 * nobody, comes back as not sent.
 */
public class StubMessage implements IMessageInstance {
	private final CoreServer s = CoreServer.get();
	/** The app's record of message ids it has seen, kept for the core. */
	private MessageIdCache cache;

	@Override
	public long AllocMessageID() {
		return NativeCore.nextMessageId();
	}

	@Override
	public void SetMessageIDCache(MessageIdCache cache) {
		this.cache = cache;
	}

	private static IMessageCallback callback() {
		return Jucore.getInstance().getMessageCallback();
	}

	private boolean send(long toId, int groupId, DtMessage message, int sendFlags, boolean toGroup) {
		CoreServer.User me = s.me;
		boolean known;
		synchronized (s) {
			CoreServer.Group g = s.groups.get(toId);
			known = me != null && (g != null ? g.members.contains(me.userId) : !toGroup && s.users.containsKey(toId));
		}
		if (!s.connected || !known) {
			s.postLocal(() -> {
				if (callback() != null) {
					callback().OnMessageSendFailed(toId, groupId, message, sendFlags);
				}
			});
			return false;
		}
		synchronized (s.sentMessages) {
			s.sentMessages.add(message);
		}
		if (!toGroup && message.enumMsgType == 50 && toId == s.gateway()) {
			s.gatewayReceived(message);
		}
		if (!toGroup && message.enumMsgType == 10 && message.msgSubType == 65) {
			synchronized (s) {
				s.invited.add(toId);
			}
		}
		s.post(() -> {
			if (callback() != null) {
				callback().OnMessageDelivered(message.msgId);
			}
		});
		return true;
	}

	@Override
	public boolean SendMsgToUser(long userId, DtMessage message, int sendFlags) {
		return send(userId, 0, message, sendFlags, false);
	}

	@Override
	public boolean SendMsgToUser(long userId, DtMessage message, int sendFlags, boolean encrypted) {
		return send(userId, 0, message, sendFlags, false);
	}

	@Override
	public boolean SendMsgToUser(long[] userIds, int count, DtMessage message, int sendFlags) {
		boolean all = true;
		for (int i = 0; i < count && i < userIds.length; i++) {
			all &= send(userIds[i], 0, message, sendFlags, false);
		}
		return all;
	}

	@Override
	public boolean SendMsgToGroup(long groupId, int subGroupId, DtMessage message, int sendFlags) {
		return send(groupId, subGroupId, message, sendFlags, true);
	}

	/** Hands over the messages kept while the device was offline. */
	@Override
	public void GetWebOfflineMessage(long cmdCookie, int commandTag, boolean all) {
		CoreServer.User me = s.me;
		if (me == null) {
			return;
		}
		synchronized (me.offline) {
			for (Iterator<IncomingMessage> it = me.offline.iterator(); it.hasNext();) {
				s.deliver(it.next());
				it.remove();
			}
		}
	}

	@Override
	public void DelWebOfflineMessageByID(long cmdCookie, int commandTag, long messageId, boolean all) {
		CoreServer.User me = s.me;
		if (me == null) {
			return;
		}
		synchronized (me.offline) {
			for (Iterator<IncomingMessage> it = me.offline.iterator(); it.hasNext();) {
				IncomingMessage m = it.next();
				if (all || m.msg.msgId == messageId) {
					it.remove();
				}
			}
		}
	}
}
