package app.chat.sync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.group.GroupManager;
import app.upload.UploadTask;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Message.IMessageInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * The chat's control messages to the other side of a chat: receipts (a message was received,
 * its file received, it was read), deletions (a received message deleted by its receiver, sent
 * messages recalled by their sender), file save requests and their answer, typing, and the start
 * of a talk. The chat is a friend (sent to the user) or a circle (sent to the group), told apart
 * by its id (GroupManager.isGroupId).
 *
 * <p>Each is a command message: enumMsgType {@link #TYPE_RECEIPT}, {@link #TYPE_DELETE},
 * {@link #TYPE_SAVE} or {@link #TYPE_STATE}, msgSubType one of the SUB_ constants, and as meta a
 * JSON object: "ids" (the message ids it is about), and where they apply "chat" (the chat id as
 * the sender sees it), "type" (the message type) and "fileObjectId".
 */
public class ChatFileSync {

	private static final String TAG = "ChatFileSync";

	public static final int TYPE_RECEIPT = 20;
	public static final int TYPE_DELETE = 21;
	public static final int TYPE_SAVE = 29;
	public static final int TYPE_STATE = 30;

	public static final int SUB_RECEIVED = 1;
	public static final int SUB_FILE_RECEIVED = 2;
	public static final int SUB_READ = 3;
	public static final int SUB_LOCKED_READ = 4;

	public static final int SUB_DELETED_BY_RECEIVER = 1;
	public static final int SUB_RECALLED_BY_SENDER = 2;
	public static final int SUB_FILES_DELETED = 3;

	public static final int SUB_SAVE_REQUEST = 1;
	public static final int SUB_SAVE_AGREED = 2;

	public static final int SUB_TYPING = 1;
	public static final int SUB_TALK = 2;

	/** The send flags the app's command messages go with. */
	private static final int FLAGS = 768;

	// ---- receipts

	public static void sendReceivedReceipt(long msgId, long chatId) {
		send(chatId, TYPE_RECEIPT, SUB_RECEIVED, ids(msgId), -1, 0);
	}

	public static void sendFileReceivedReceipt(long msgId, long chatId) {
		send(chatId, TYPE_RECEIPT, SUB_FILE_RECEIVED, ids(msgId), -1, 0);
	}

	/** The same as {@link #sendReceivedReceipt}, once a synced message is matched. */
	public static void markSynced(long msgId, long chatId) {
		sendReceivedReceipt(msgId, chatId);
	}

	/** The same as {@link #sendFileReceivedReceipt}. */
	public static void markSyncedFile(long msgId, long chatId) {
		sendFileReceivedReceipt(msgId, chatId);
	}

	public static void syncMessage(long msgId, long chatId) {
		sendReceivedReceipt(msgId, chatId);
	}

	public static void syncMessageByType(long msgId, long chatId) {
		sendFileReceivedReceipt(msgId, chatId);
	}

	/** The message was read; a locked one (lock level above 0) says so. */
	public static void sendReadReceipt(ChatGroupMessage message, long chatId) {
		send(chatId, TYPE_RECEIPT, message.lockLevel > 0 ? SUB_LOCKED_READ : SUB_READ,
				ids(message.jucoreMsgId), message.messageType, 0);
	}

	/** The same as {@link #sendReadReceipt}, for a voice message played. */
	public static void syncReadState(ChatGroupMessage message, long chatId) {
		sendReadReceipt(message, chatId);
	}

	/** A locked message was opened. */
	public static void sendRedLockReadReceipt(Long chatId, Long msgId) {
		send(chatId, TYPE_RECEIPT, SUB_LOCKED_READ, ids(msgId), -1, 0);
	}

	// ---- a received message deleted by its receiver

	public static void notifyMessageDeleted(Long chatId, Long msgId) {
		send(chatId, TYPE_DELETE, SUB_DELETED_BY_RECEIVER, ids(msgId), -1, 0);
	}

	public static void deleteRemote(long chatId, Long msgId) {
		notifyMessageDeleted(chatId, msgId);
	}

	public static void removeFromSync(Long chatId, Long msgId) {
		notifyMessageDeleted(chatId, msgId);
	}

	public static void syncRemoteDelete(Long chatId, Long msgId) {
		notifyMessageDeleted(chatId, msgId);
	}

	public static void syncDeletedMessage(long chatId, long msgId) {
		notifyMessageDeleted(chatId, msgId);
	}

	public static void removeMessage(long chatId, long msgId) {
		notifyMessageDeleted(chatId, msgId);
	}

	public static void deleteMessageFiles(Long chatId, Long msgId) {
		notifyMessageDeleted(chatId, msgId);
	}

	public static void deleteFile(long chatId, long msgId) {
		notifyMessageDeleted(chatId, msgId);
	}

	public static void stopFileSync(Long chatId, Long msgId) {
		notifyMessageDeleted(chatId, msgId);
	}

	public static void cancelFileSync(Long chatId, Long msgId) {
		notifyMessageDeleted(chatId, msgId);
	}

	/** Received messages deleted here, their ids by chat id (the map's keys). */
	public static void syncReceivedDeletion(HashMap<String, ArrayList<Long>> idsByChat) {
		if (idsByChat == null) {
			return;
		}
		for (Map.Entry<String, ArrayList<Long>> e : idsByChat.entrySet()) {
			if (e.getValue() == null || e.getValue().isEmpty()) {
				continue;
			}
			try {
				send(Long.parseLong(e.getKey()), TYPE_DELETE, SUB_DELETED_BY_RECEIVER, e.getValue(), -1, 0);
			} catch (NumberFormatException ex) {
				Logger.error(TAG, "not a chat id: " + e.getKey());
			}
		}
	}

	public static void clearReceivedMessages(HashMap<String, ArrayList<Long>> idsByChat) {
		syncReceivedDeletion(idsByChat);
	}

	public static void scheduleRemoteDelete(HashMap<String, ArrayList<Long>> idsByChat) {
		syncReceivedDeletion(idsByChat);
	}

	public static void setKexinMessageIds(HashMap<String, ArrayList<Long>> idsByChat) {
		syncReceivedDeletion(idsByChat);
	}

	// ---- sent messages recalled by their sender

	/** Messages this account sent in the chat are deleted, at the other side too. */
	public static void deleteGroupMessages(long chatId, List<Long> msgIds, int groupType) {
		if (msgIds == null || msgIds.isEmpty()) {
			return;
		}
		send(chatId, TYPE_DELETE, SUB_RECALLED_BY_SENDER, msgIds, -1, 0);
	}

	public static void removeFromSync(long chatId, List<Long> msgIds, int groupType) {
		deleteGroupMessages(chatId, msgIds, groupType);
	}

	public static void removeGroupMessagesFromSync(long chatId, List<Long> msgIds, int groupType) {
		deleteGroupMessages(chatId, msgIds, groupType);
	}

	public static void clearSentMessages(long chatId, List<Long> msgIds, int groupType) {
		deleteGroupMessages(chatId, msgIds, groupType);
	}

	public static void scheduleSelfRemoteDelete(long chatId, List<Long> msgIds, int groupType) {
		deleteGroupMessages(chatId, msgIds, groupType);
	}

	public static void syncSentDeletion(long chatId, List<Long> msgIds, int groupType) {
		deleteGroupMessages(chatId, msgIds, groupType);
	}

	/** One sent message of the chat recalled. */
	public static void deleteRemoteInChat(Long chatId, Long msgId, int chatMode) {
		deleteGroupMessages(chatId, ids(msgId), chatMode);
	}

	/**
	 * The files (their object ids, in "ids") of a message deleted before it was sent: the circle
	 * is told in a circle chat, the other side (subChatId) otherwise.
	 */
	public static void deleteFiles(long[] fileObjectIds, int chatMode, long circleId, long subChatId) {
		List<Long> ids = new ArrayList<Long>();
		for (long id : fileObjectIds) {
			ids.add(id);
		}
		send(chatMode == 0 ? subChatId : circleId, TYPE_DELETE, SUB_FILES_DELETED, ids, -1, 0);
	}

	// ---- file save requests

	/** Asks the sender of a received file for leave to save it. */
	public static void requestFileSync(long chatId, long msgId, int messageType, long fileObjectId) {
		send(chatId, TYPE_SAVE, SUB_SAVE_REQUEST, ids(msgId), messageType, fileObjectId);
	}

	public static void sendFileRequest(long chatId, long msgId, int messageType, long fileObjectId) {
		requestFileSync(chatId, msgId, messageType, fileObjectId);
	}

	public static void addTask(long chatId, long msgId, int messageType, long fileObjectId) {
		requestFileSync(chatId, msgId, messageType, fileObjectId);
	}

	public static void updateFileStatus(long chatId, long msgId, int messageType, long fileObjectId) {
		requestFileSync(chatId, msgId, messageType, fileObjectId);
	}

	/** Grants a save request for the file of the message. */
	public static void sendAgreeResponse(long chatId, long msgId, int messageType, long fileObjectId) {
		send(chatId, TYPE_SAVE, SUB_SAVE_AGREED, ids(msgId), messageType, fileObjectId);
	}

	// ---- state

	/** This side is typing in the chat. */
	public static void startSync(long chatId) {
		send(chatId, TYPE_STATE, SUB_TYPING, Collections.<Long>emptyList(), -1, 0);
	}

	/** A talk (a voice message recorded while it is sent) has started: its message and object. */
	public static void sendTalkMessage(UploadTask task) {
		send(task.sessionId, TYPE_STATE, SUB_TALK, ids(task.messageId), -1, task.objectId);
	}

	/** A JSON array as message meta: its text with a closing NUL, as the core expects. */
	public static String toMetaString(JSONArray array) {
		return array.toString() + "\u0000";
	}

	private static List<Long> ids(long msgId) {
		return Collections.singletonList(msgId);
	}

	private static void send(long chatId, int type, int subType, List<Long> msgIds, int messageType,
			long fileObjectId) {
		JSONObject meta = new JSONObject();
		try {
			meta.put("ids", new JSONArray(msgIds));
			meta.put("chat", chatId);
			if (messageType >= 0) {
				meta.put("type", messageType);
			}
			if (fileObjectId != 0) {
				meta.put("fileObjectId", fileObjectId);
			}
		} catch (JSONException e) {
			// numbers only: not thrown
		}
		IMessageInstance messages = Jucore.getInstance().getMessageInstance();
		DtMessage message = new DtMessage();
		message.msgId = messages.AllocMessageID();
		message.enumMsgType = type;
		message.msgSubType = subType;
		message.pUTF8_Content = null;
		message.msgContentLen = 0;
		message.pUTF8_Meta = (meta.toString() + "\u0000").getBytes();
		message.msgMetaLen = message.pUTF8_Meta.length;
		boolean sent = GroupManager.isGroupId(chatId)
				? messages.SendMsgToGroup(chatId, 0, message, FLAGS)
				: messages.SendMsgToUser(chatId, message, FLAGS);
		if (!sent) {
			Logger.error(TAG, "not sent: type " + type + "/" + subType + " to " + chatId);
		}
	}
}
