package app.core.base.ui.chat.sync;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Message.IMessageInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Sends a chat message of this account: to the friend (group type 0) or to the circle (the
 * other types). The message goes as a DtMessage of its wire type ({@link #toWireType}), its text
 * as content and the rest as a JSON meta object (app.chat.group.ChatGroupFactory reads it back on the
 * other side). Until the server acknowledges a sent message, its message id is kept with its row
 * id (see {@link #findLocalId}).
 */
public class GroupMessageSync {

	private static final String TAG = "GroupMessageSync";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** A text message (local type 0) travels as type 1; a status message (local 17) as 101. */
	public static final int WIRE_TEXT = 1;
	public static final int WIRE_STATUS = 101;

	private static final int FLAGS = 768;

	private static final Map<Long, Long> sentIds = new HashMap<Long, Long>();

	/** Sends the message to the chat: the friend's user id, or the circle's id. */
	public void sendMessage(ChatGroupMessage message, long targetId, long ownerId, int groupType) {
		IMessageInstance messages = Jucore.getInstance().getMessageInstance();
		if (message.jucoreMsgId == 0) {
			message.jucoreMsgId = messages.AllocMessageID();
		}
		DtMessage dt = new DtMessage();
		dt.msgId = message.jucoreMsgId;
		dt.enumMsgType = toWireType(message.messageType);
		dt.msgSubType = message.lockLevel;
		dt.pUTF8_Content = message.message == null ? new byte[0] : message.message.getBytes(UTF8);
		dt.msgContentLen = dt.pUTF8_Content.length;
		dt.pUTF8_Meta = meta(message, targetId, ownerId, groupType).getBytes(UTF8);
		dt.msgMetaLen = dt.pUTF8_Meta.length;
		synchronized (sentIds) {
			sentIds.put(dt.msgId, message.id);
		}
		boolean sent = groupType == 0 ? messages.SendMsgToUser(targetId, dt, FLAGS)
				: messages.SendMsgToGroup(targetId, 0, dt, FLAGS);
		if (!sent) {
			Logger.error(TAG, "not sent: " + dt.msgId + " to " + targetId);
		}
	}

	public void sync(ChatGroupMessage message, long targetId, long ownerId, int groupType) {
		sendMessage(message, targetId, ownerId, groupType);
	}

	/** In a chat whose owner is the other side. */
	public void syncOther(ChatGroupMessage message, long targetId, long ownerId, int groupType) {
		sendMessage(message, targetId, ownerId, groupType);
	}

	/** In a chat this account owns. */
	public void syncSelf(ChatGroupMessage message, long targetId, long ownerId, int groupType) {
		sendMessage(message, targetId, ownerId, groupType);
	}

	public void syncToFriend(ChatGroupMessage message, long targetId, long ownerId, int groupType) {
		sendMessage(message, targetId, ownerId, groupType);
	}

	public void syncToPeer(ChatGroupMessage message, long targetId, long ownerId, int groupType) {
		sendMessage(message, targetId, ownerId, groupType);
	}

	public void syncToGroup(ChatGroupMessage message, long targetId, long ownerId, int groupType) {
		sendMessage(message, targetId, ownerId, groupType);
	}

	/**
	 * The row id of the sent message the server has acknowledged (it is then forgotten), or 0 when
	 * the id is not one of them.
	 */
	public static long findLocalId(long msgId) {
		synchronized (sentIds) {
			Long id = sentIds.remove(msgId);
			return id == null ? 0 : id;
		}
	}

	public static int toWireType(int messageType) {
		return messageType == 0 ? WIRE_TEXT : messageType == 17 ? WIRE_STATUS : messageType;
	}

	public static int fromWireType(int wireType) {
		return wireType == WIRE_TEXT ? 0 : wireType == WIRE_STATUS ? 17 : wireType;
	}

	private static String meta(ChatGroupMessage m, long targetId, long ownerId, int groupType) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", m.messageType);
			json.put("groupType", groupType);
			json.put("groupId", targetId);
			json.put("ownerId", ownerId);
			json.put("lockLevel", m.lockLevel);
			json.put("lockTime", m.lockTime);
			json.put("faceIndex", m.faceIndex);
			json.put("subPath", m.subPath);
			json.put("duration", m.fileTimeDuration);
			json.put("fileObjectId", m.fileObjectId);
			json.put("thumbnailLength", m.thumbnailLength);
			json.put("fileInfo", m.fileDescribeInfo);
			json.put("giftType", m.giftType);
		} catch (JSONException e) {
			// plain values only: not thrown
		}
		return json.toString();
	}
}
