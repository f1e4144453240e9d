package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.chat.ChatGroupMessageEntry;
import app.chat.ChatGroupMessageList;
import app.cloud.transfer.upload.item.BlockInfo;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.ImagePathUtil;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupChatGroupMessage;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * The chat messages, one row each in the chatgroupmessage table (schema in
 * app.aeskey.db.Schema). message and subMessage are stored encrypted with the owning account's
 * id (authorityId). Messages are found by row id (_id), or by the core's message id (jucoreMsgId)
 * together with the peer (kexinId) and the direction (isSelf). A received message is unread
 * while isReadedFlag is -2.
 */
public class ChatGroupMessageTable {

	public static final String TABLE = "chatgroupmessage";
	private static final String TAG = "ChatGroupMessageTable";
	private static final String UNREAD = "isSelf = 0 AND isReadedFlag = -2";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static int userId() {
		return AppState.getInstance().getUserId();
	}

	private static String s(long value) {
		return String.valueOf(value);
	}

	// ---- reading

	/** A message from a full row of the table; message and subMessage decrypted. */
	public static ChatGroupMessage fromCursor(Cursor c) {
		ChatGroupMessage m = new ChatGroupMessage();
		LocalCrypto crypto = new LocalCrypto();
		int authority = c.getInt(c.getColumnIndex("authorityId"));
		m.id = c.getLong(c.getColumnIndex("_id"));
		m.chatGroupId = c.getInt(c.getColumnIndex("chatGroupId"));
		m.kexinId = c.getString(c.getColumnIndex("kexinId"));
		m.chatterName = c.getString(c.getColumnIndex("chatterName"));
		m.messageType = c.getInt(c.getColumnIndex("messgeType"));
		m.message = crypto.decryptTextWithId(c.getString(c.getColumnIndex("message")), authority);
		m.subPath = crypto.decryptTextWithId(c.getString(c.getColumnIndex("subMessage")), authority);
		if (0 != m.messageType && 9 != m.messageType && 100 != m.messageType && 17 != m.messageType) {
			if (11 != m.messageType) {
				m.message = ImagePathUtil.normalizePath(m.message);
			}
			m.subPath = ImagePathUtil.normalizePath(m.subPath);
		}
		m.faceIndex = c.getString(c.getColumnIndex("faceIndex"));
		m.time = c.getString(c.getColumnIndex("time"));
		m.isSelf = c.getInt(c.getColumnIndex("isSelf"));
		m.isReadedFlag = c.getInt(c.getColumnIndex("isReadedFlag"));
		m.lockLevel = c.getInt(c.getColumnIndex("lockLevel"));
		m.lockTime = c.getString(c.getColumnIndex("lockTime"));
		m.lockBeginTime = c.getString(c.getColumnIndex("lockBeginTime"));
		m.isDeleteFromRemote = c.getInt(c.getColumnIndex("isDeleteFromRemote"));
		m.jucoreMsgId = c.getLong(c.getColumnIndex("jucoreMsgId"));
		m.fileProgress = c.getInt(c.getColumnIndex("fileProgress"));
		m.fileObjectId = c.getLong(c.getColumnIndex("fileObjectId"));
		m.messageHigh = c.getInt(c.getColumnIndex("messageHigh"));
		m.receiverReceivedFlag = c.getInt(c.getColumnIndex("receiverReceivedFlag"));
		m.readedCount = c.getInt(c.getColumnIndex("readedCount"));
		m.deleteCount = c.getInt(c.getColumnIndex("deleteCount"));
		m.deliverConfirm = c.getInt(c.getColumnIndex("deliverConfirm"));
		m.senderReceivedTime = c.getString(c.getColumnIndex("senderReceivedTime"));
		m.senderReceivedReceiverReadTime = c.getString(c.getColumnIndex("senderReceivedReceiverReadTime"));
		m.block = c.getInt(c.getColumnIndex("block"));
		m.modifyFlag = c.getInt(c.getColumnIndex("modifyFlag"));
		m.pwdId = c.getInt(c.getColumnIndex("pwdId"));
		m.aeskeyDecryptFlag = c.getInt(c.getColumnIndex("aeskeyDecryptFlag"));
		m.vcardIsHiddenContact = c.getInt(c.getColumnIndex("vcardIsHiddenContact"));
		m.albumLevel = c.getInt(c.getColumnIndex("data2"));
		m.fileTimeDuration = c.getLong(c.getColumnIndex("data3"));
		m.talkCanPlay = c.getInt(c.getColumnIndex("data4"));
		m.requestSaveFlag = c.getInt(c.getColumnIndex("data5"));
		m.fileDescribeInfo = c.getString(c.getColumnIndex("data6"));
		m.giftType = c.getInt(c.getColumnIndex("data7"));
		return m;
	}

	private static ArrayList<ChatGroupMessage> query(Context context, String where, String[] args,
			String order, String limit) {
		ArrayList<ChatGroupMessage> list = new ArrayList<ChatGroupMessage>();
		Cursor c = null;
		try {
			c = db(context).query(TABLE, null, where, args, null, null, order, limit);
			while (c.moveToNext()) {
				list.add(fromCursor(c));
			}
		} catch (Exception e) {
			Logger.error(TAG, "query: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private static ChatGroupMessage first(Context context, String where, String... args) {
		ArrayList<ChatGroupMessage> list = query(context, where, args, "_id DESC", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	private static long count(Context context, String sql, String... args) {
		Cursor c = null;
		try {
			c = db(context).rawQuery(sql, args);
			return c.moveToFirst() ? c.getLong(0) : 0;
		} catch (Exception e) {
			Logger.error(TAG, "count: " + e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// ---- writing

	private static int update(Context context, ContentValues values, String where, String... args) {
		try {
			return db(context).update(TABLE, values, where, args);
		} catch (Exception e) {
			Logger.error(TAG, "update: " + e.getMessage());
			return 0;
		}
	}

	private static int delete(Context context, String where, String... args) {
		try {
			return db(context).delete(TABLE, where, args);
		} catch (Exception e) {
			Logger.error(TAG, "delete: " + e.getMessage());
			return 0;
		}
	}

	private static ContentValues values(String column, Object value) {
		ContentValues values = new ContentValues();
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else {
			values.put(column, value.toString());
		}
		return values;
	}

	private static ContentValues toValues(ChatGroupMessage m, int authorityId) {
		LocalCrypto crypto = new LocalCrypto();
		ContentValues v = new ContentValues();
		v.put("chatGroupId", m.chatGroupId);
		v.put("authorityId", authorityId);
		v.put("kexinId", m.kexinId);
		v.put("chatterName", m.chatterName);
		v.put("messgeType", m.messageType);
		v.put("message", crypto.encryptTextWithId(m.message, authorityId));
		v.put("subMessage", crypto.encryptTextWithId(m.subPath, authorityId));
		v.put("faceIndex", m.faceIndex);
		v.put("time", m.time);
		v.put("isSelf", m.isSelf);
		v.put("isReadedFlag", m.isReadedFlag);
		v.put("lockLevel", m.lockLevel);
		v.put("lockTime", m.lockTime);
		v.put("lockBeginTime", m.lockBeginTime);
		v.put("isDeleteFromRemote", m.isDeleteFromRemote);
		v.put("jucoreMsgId", m.jucoreMsgId);
		v.put("fileProgress", m.fileProgress);
		v.put("fileObjectId", m.fileObjectId);
		v.put("messageHigh", m.messageHigh);
		v.put("receiverReceivedFlag", m.receiverReceivedFlag);
		v.put("readedCount", m.readedCount);
		v.put("deleteCount", m.deleteCount);
		v.put("deliverConfirm", m.deliverConfirm);
		v.put("senderReceivedTime", m.senderReceivedTime);
		v.put("senderReceivedReceiverReadTime", m.senderReceivedReceiverReadTime);
		v.put("pwdId", m.pwdId);
		v.put("aeskeyDecryptFlag", m.aeskeyDecryptFlag);
		v.put("vcardIsHiddenContact", m.vcardIsHiddenContact);
		v.put("data2", m.albumLevel);
		v.put("data3", m.fileTimeDuration);
		v.put("data4", m.talkCanPlay);
		v.put("data5", m.requestSaveFlag);
		v.put("data6", m.fileDescribeInfo);
		v.put("data7", m.giftType);
		return v;
	}

	/** Stores a new message of the account; sets and returns its row id (0 on failure). */
	public static long insertMessageForAuthority(ChatGroupMessage message, Context context, int authorityId) {
		ContentValues v = toValues(message, authorityId);
		// a new message waits for the next cloud backup
		v.put("modifyFlag", 1);
		v.put("block", 0);
		long id = 0;
		try {
			id = db(context).insert(TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "insert: " + e.getMessage());
		}
		message.id = id > 0 ? id : 0;
		return message.id;
	}

	/** As insertMessageForAuthority, for a message of a session of the given group type. */
	public static long insertMessage(ChatGroupMessage message, Context context, int authorityId, int groupType) {
		return insertMessageForAuthority(message, context, authorityId);
	}

	/** Replaces the content of the stored message old with that of newMessage. */
	public static int updateMessageContent(ChatGroupMessage newMessage, Context context, int authorityId,
			ChatGroupMessage old) {
		LocalCrypto crypto = new LocalCrypto();
		ContentValues v = new ContentValues();
		v.put("messgeType", newMessage.messageType);
		v.put("message", crypto.encryptTextWithId(newMessage.message, authorityId));
		v.put("subMessage", crypto.encryptTextWithId(newMessage.subPath, authorityId));
		v.put("faceIndex", newMessage.faceIndex);
		v.put("lockLevel", newMessage.lockLevel);
		v.put("lockTime", newMessage.lockTime);
		v.put("isReadedFlag", newMessage.isReadedFlag);
		v.put("modifyFlag", 3);
		newMessage.id = old.id;
		return update(context, v, "_id = ?", s(old.id));
	}

	/** Writes the text decrypted with a newly received key back, encrypted with keyType. */
	public static int updateEncryptedContent(ChatGroupMessage message, int keyType) {
		LocalCrypto crypto = new LocalCrypto();
		ContentValues v = new ContentValues();
		v.put("message", crypto.encryptTextWithId(message.message, keyType));
		v.put("subMessage", crypto.encryptTextWithId(message.subPath, keyType));
		v.put("faceIndex", message.faceIndex);
		v.put("aeskeyDecryptFlag", message.aeskeyDecryptFlag);
		v.put("authorityId", keyType);
		return update(null, v, "_id = ?", s(message.id));
	}

	// ---- single columns

	/** Sets a numeric column of the message with this row id. */
	public static int setLongFieldByMsgId(Context context, long id, long value, String column) {
		return update(context, values(column, value), "_id = ?", s(id));
	}

	/** Sets the lock's start time of the message with this core message id and peer. */
	public static int setLongFieldByMsgId(Context context, long jucoreMsgId, String lockBeginTime, String kexinId) {
		return setLockBeginTimeByKexin(context, jucoreMsgId, lockBeginTime, kexinId);
	}

	public static int updateColumn(Context context, long id, long value, String column) {
		return setLongFieldByMsgId(context, id, value, column);
	}

	public static int updateField(Context context, long id, int value, String column) {
		return setLongFieldByMsgId(context, id, value, column);
	}

	/** Sets a text column of the message with this row id. */
	public static int setStringFieldByMsgId(Context context, long id, String value, String column) {
		return update(context, values(column, value), "_id = ?", s(id));
	}

	public static int setFieldByRowId(Context context, long id, String value, String column) {
		return setStringFieldByMsgId(context, id, value, column);
	}

	/** Sets an encrypted column (message or subMessage) of the messages with this core id. */
	public static int setEncryptedFieldByMsgId(Context context, long jucoreMsgId, String value, String column,
			int authorityId) {
		String encrypted = new LocalCrypto().encryptTextWithId(value, authorityId);
		return update(context, values(column, encrypted), "jucoreMsgId = ? AND authorityId = ?",
				s(jucoreMsgId), s(authorityId));
	}

	/** Sets an encrypted column of the message with this row id. */
	public static int setEncryptedFieldByRowId(Context context, long id, String value, String column,
			int authorityId) {
		String encrypted = new LocalCrypto().encryptTextWithId(value, authorityId);
		return update(context, values(column, encrypted), "_id = ?", s(id));
	}

	public static int setLockBeginTimeByKexin(Context context, long jucoreMsgId, String lockBeginTime, String kexinId) {
		return update(context, values("lockBeginTime", lockBeginTime), "jucoreMsgId = ? AND kexinId = ?",
				s(jucoreMsgId), kexinId);
	}

	/** Marks the message deleted at the peer (flag 10 for a protected message that was read). */
	public static int setDeleteFlagByKexin(Context context, long jucoreMsgId, int flag, long kexinId) {
		return update(context, values("isDeleteFromRemote", flag), "jucoreMsgId = ? AND kexinId = ?",
				s(jucoreMsgId), s(kexinId));
	}

	/** Sets the read state of the stored copy of message (and of message itself). */
	public static int setReadFlagForMessage(Context context, long jucoreMsgId, int flag, ChatGroupMessage message) {
		message.isReadedFlag = flag;
		return update(context, values("isReadedFlag", flag), "jucoreMsgId = ? AND kexinId = ? AND isSelf = ?",
				s(jucoreMsgId), message.kexinId, s(message.isSelf));
	}

	/** A received message was read. */
	public static int markMessageRead(long jucoreMsgId, String kexinId, int isSelf, Context context,
			ChatGroupMessage message) {
		message.isReadedFlag = -1;
		return update(context, values("isReadedFlag", -1), "jucoreMsgId = ? AND kexinId = ? AND isSelf = ?",
				s(jucoreMsgId), kexinId, s(isSelf));
	}

	/** A protected message that was viewed is closed again: read, and no more to be opened. */
	public static int relockMessage(long jucoreMsgId, String kexinId, int isSelf, Context context,
			ChatGroupMessage message) {
		ContentValues v = new ContentValues();
		v.put("isReadedFlag", -1);
		v.put("isDeleteFromRemote", 10);
		message.isReadedFlag = -1;
		message.isDeleteFromRemote = 10;
		return update(context, v, "jucoreMsgId = ? AND kexinId = ? AND isSelf = ?", s(jucoreMsgId), kexinId,
				s(isSelf));
	}

	/** Sets the send state of the account's sent message with this core id. */
	public static int setReadFlagByMsgId(Context context, long jucoreMsgId, int flag) {
		return update(context, values("isReadedFlag", flag), "jucoreMsgId = ? AND isSelf = 1", s(jucoreMsgId));
	}

	/** As setReadFlagByMsgId, only while the message is still being sent (10). */
	public static int setReadFlagByMsgIdStrict(Context context, long jucoreMsgId, int flag) {
		return update(context, values("isReadedFlag", flag), "jucoreMsgId = ? AND isSelf = 1 AND isReadedFlag = 10",
				s(jucoreMsgId));
	}

	/** The peer received the sent message: its state and delivery mark. */
	public static int setReadFlagForReceiver(Context context, long jucoreMsgId, int flag) {
		ContentValues v = new ContentValues();
		v.put("isReadedFlag", flag);
		v.put("deliverConfirm", 1);
		return update(context, v, "jucoreMsgId = ? AND isSelf = 1", s(jucoreMsgId));
	}

	/** The sender's recall state of the message (-1 while its recall is on the way), where the screens read it. */
	public static int updateMessageStatus(Context context, long jucoreMsgId, int flag) {
		return update(context, values("isDeleteFromRemote", flag), "jucoreMsgId = ?", s(jucoreMsgId));
	}

	/** Sets the send state of the message with this row id. */
	public static int updateStatus(Context context, long id, int flag) {
		return update(context, values("isReadedFlag", flag), "_id = ?", s(id));
	}

	/** Sets column to value on the gift messages from this sender for this plan (data7). */
	public static int setFlagByKexinIdAndData7(Context context, int value, String column, long giftSender,
			int planIndex) {
		return update(context, values(column, value), "kexinId = ? AND data7 = ?", s(giftSender), s(planIndex));
	}

	public static int updateGiftMessage(Context context, int value, String column, long giftSender, int planIndex) {
		return setFlagByKexinIdAndData7(context, value, column, giftSender, planIndex);
	}

	public static int updateMessage(Context context, int value, String column, long giftSender, int planIndex) {
		return setFlagByKexinIdAndData7(context, value, column, giftSender, planIndex);
	}

	/** A peer deleted the message: one more deletion counted, and flag set on it. */
	public static int updateLockAndDeleteCount(Context context, long jucoreMsgId, String fileKey, int flag) {
		int changed = 0;
		for (ChatGroupMessage m : query(context, "jucoreMsgId = ?", new String[]{s(jucoreMsgId)}, null, null)) {
			ContentValues v = new ContentValues();
			v.put("deleteCount", m.deleteCount + 1);
			v.put("isDeleteFromRemote", flag);
			changed += update(context, v, "_id = ?", s(m.id));
		}
		return changed;
	}

	/** updateLockAndDeleteCount for each core message id of the array. */
	public static void batchUpdateLockAndDelete(Context context, JSONArray msgIds, String fileKey, int flag) {
		for (int i = 0; i < msgIds.length(); i++) {
			updateLockAndDeleteCount(context, msgIds.optLong(i), fileKey, flag);
		}
	}

	/** The account's received unread messages of the session become read. */
	public static int resetGroupUnread(int chatGroupId) {
		return update(null, values("isReadedFlag", -1), "chatGroupId = ? AND " + UNREAD, s(chatGroupId));
	}

	// ---- single messages

	public static ChatGroupMessage getMessageById(Context context, long id) {
		return first(context, "_id = ?", s(id));
	}

	/** The account's message with this core message id. */
	public static ChatGroupMessage getMessageByMsgId(Context context, long jucoreMsgId, int authorityId) {
		return first(context, "jucoreMsgId = ? AND authorityId = ?", s(jucoreMsgId), s(authorityId));
	}

	public static ChatGroupMessage getMessage(Context context, long jucoreMsgId, int authorityId) {
		return getMessageByMsgId(context, jucoreMsgId, authorityId);
	}

	/** The account's message with this core message id in the session with kexinId. */
	public static ChatGroupMessage getMessageByMsgIdAndKexin(Context context, long jucoreMsgId, int authorityId,
			String kexinId) {
		return first(context, "jucoreMsgId = ? AND authorityId = ? AND kexinId = ?", s(jucoreMsgId),
				s(authorityId), kexinId);
	}

	/** The account's sent message with this core message id. */
	public static ChatGroupMessage getSenderMessageByMsgId(Context context, long jucoreMsgId) {
		return first(context, "jucoreMsgId = ? AND isSelf = 1", s(jucoreMsgId));
	}

	/** The account's other message (another core id) holding the same file. */
	public static ChatGroupMessage getMessageByFileObjectId(Context context, long fileObjectId, long jucoreMsgId,
			int authorityId) {
		return first(context, "fileObjectId = ? AND jucoreMsgId != ? AND authorityId = ?", s(fileObjectId),
				s(jucoreMsgId), s(authorityId));
	}

	public static ChatGroupMessage getOtherMessageByFileObjectId(Context context, long fileObjectId,
			long jucoreMsgId, int authorityId) {
		return getMessageByFileObjectId(context, fileObjectId, jucoreMsgId, authorityId);
	}

	/** The account's copy of the file that no save request is attached to. */
	public static ChatGroupMessage getMessageByFileObjectIdAndSelf(Context context, long fileObjectId,
			int authorityId) {
		return first(context, "fileObjectId = ? AND authorityId = ? AND data5 = 0", s(fileObjectId),
				s(authorityId));
	}

	/** The message with this core id and its session. */
	public static ChatGroupChatGroupMessage getMessageWithGroupByMsgId(long jucoreMsgId) {
		ChatGroupMessage message = first(null, "jucoreMsgId = ?", s(jucoreMsgId));
		if (message == null) {
			return null;
		}
		ChatGroup group = ChatGroupDao.getChatGroupById(null, message.chatGroupId);
		if (group == null) {
			return null;
		}
		ChatGroupChatGroupMessage pair = new ChatGroupChatGroupMessage();
		pair.cg = group;
		pair.cgm = message;
		return pair;
	}

	public static ChatGroupChatGroupMessage getGroupMessageByMsgId(long jucoreMsgId) {
		return getMessageWithGroupByMsgId(jucoreMsgId);
	}

	// ---- lists

	/** The messages of the session, oldest first. */
	public static ArrayList<ChatGroupMessage> getMessagesByGroup(Context context, int chatGroupId) {
		return query(context, "chatGroupId = ?", new String[]{s(chatGroupId)}, "_id ASC", null);
	}

	public static ArrayList<ChatGroupMessage> getMessagesOfGroup(Context context, int chatGroupId) {
		return getMessagesByGroup(context, chatGroupId);
	}

	/** The received messages of the session still waiting for their key (see EncryptedChatMessage). */
	public static ArrayList<ChatGroupMessage> getMessagesByGroupOwner(long groupId, long senderId, int keyType,
			int chatType) {
		return query(null, "kexinId = ? AND isSelf = 0 AND aeskeyDecryptFlag = 1", new String[]{s(groupId)},
				"_id ASC", null);
	}

	/** The account's received unread messages. */
	public static ArrayList<ChatGroupMessage> getMessages() {
		return query(null, "authorityId = ? AND " + UNREAD, new String[]{s(userId())}, "_id ASC", null);
	}

	public static boolean hasUnreadMessages() {
		return count(null, "SELECT COUNT(*) FROM " + TABLE + " WHERE authorityId = ? AND " + UNREAD,
				s(userId())) > 0;
	}

	/** The unread messages of the session that list does not hold yet. */
	public static ArrayList<ChatGroupMessage> getUnreadMessages(int chatGroupId, List<ChatGroupMessage> list,
			Context context, int authorityId) {
		Set<Long> held = new HashSet<Long>();
		if (list != null) {
			for (ChatGroupMessage m : list) {
				held.add(m.id);
			}
		}
		ArrayList<ChatGroupMessage> result = new ArrayList<ChatGroupMessage>();
		for (ChatGroupMessage m : query(context, "chatGroupId = ? AND authorityId = ? AND " + UNREAD,
				new String[]{s(chatGroupId), s(authorityId)}, "_id ASC", null)) {
			if (!held.contains(m.id)) {
				result.add(m);
			}
		}
		return result;
	}

	/** True while the session has a message older than the row id. */
	public static boolean hasMoreMessages(int chatGroupId, long id, Context context) {
		return count(context, "SELECT COUNT(*) FROM " + TABLE + " WHERE chatGroupId = ? AND _id < ?",
				s(chatGroupId), s(id)) > 0;
	}

	/** Fills list with the newest limit messages of the session, oldest first. */
	public static void initMessageList(ChatGroupMessageList list, int chatGroupId, int limit, Context context,
			int authorityId, boolean loadOlder) {
		loadNewest(list, chatGroupId, limit, context, authorityId);
	}

	public static void loadMessagesPage(ChatGroupMessageList list, int chatGroupId, int limit, Context context,
			int authorityId) {
		loadNewest(list, chatGroupId, limit, context, authorityId);
	}

	private static void loadNewest(ChatGroupMessageList list, int chatGroupId, int limit, Context context,
			int authorityId) {
		ArrayList<ChatGroupMessage> newest = query(context, "chatGroupId = ? AND authorityId = ?",
				new String[]{s(chatGroupId), s(authorityId)}, "_id DESC", limit > 0 ? String.valueOf(limit) : null);
		for (int i = newest.size() - 1; i >= 0; i--) {
			list.add(newest.get(i));
		}
	}

	/** Fills list with the session's messages from the first one containing text on. */
	public static void loadMessagesSinceTime(ChatGroupMessageList list, int chatGroupId, String text, Context context,
			int authorityId) {
		ArrayList<ChatGroupMessage> all = query(context, "chatGroupId = ? AND authorityId = ?",
				new String[]{s(chatGroupId), s(authorityId)}, "_id ASC", null);
		int start = -1;
		for (int i = 0; i < all.size() && start < 0; i++) {
			if (contains(all.get(i), text)) {
				start = i;
			}
		}
		if (start >= 0) {
			list.addAll(all.subList(start, all.size()));
		}
	}

	/** Fills list with up to 10 messages of the session from the row id on. */
	public static void getFirst10MessagesForSearch(ChatGroupMessageList list, int chatGroupId, Long fromId,
			Context context, int authorityId) {
		list.addAll(query(context, "chatGroupId = ? AND authorityId = ? AND _id >= ?",
				new String[]{s(chatGroupId), s(authorityId), s(fromId == null ? 0 : fromId)}, "_id ASC", "10"));
	}

	/** Fills list with up to limit messages of the row's session from that row on. */
	public static void loadMessagesFromId(ChatGroupMessageList list, long fromId, int limit) {
		ChatGroupMessage from = getMessageById(null, fromId);
		if (from == null) {
			return;
		}
		list.addAll(query(null, "chatGroupId = ? AND _id >= ?", new String[]{s(from.chatGroupId), s(fromId)},
				"_id ASC", limit > 0 ? String.valueOf(limit) : null));
	}

	/** Fills list with the account's messages of this type. */
	public static void loadGroupMessages(ChatGroupMessageList list, Context context, int messageType) {
		list.addAll(query(context, "authorityId = ? AND messgeType = ?", new String[]{s(userId()), s(messageType)},
				"_id ASC", null));
	}

	/** Fills list with the unread messages of the session. */
	public static void loadUnreadMessages(int chatGroupId, ChatGroupMessageList list, Context context,
			int authorityId) {
		list.addAll(query(context, "chatGroupId = ? AND authorityId = ? AND " + UNREAD,
				new String[]{s(chatGroupId), s(authorityId)}, "_id ASC", null));
	}

	// ---- counts

	/** Unread received messages of the account, by session row id. */
	public static HashMap<Integer, Integer> getUnreadCountsByGroup(Context context) {
		HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
		Cursor c = null;
		try {
			c = db(context).rawQuery("SELECT chatGroupId, COUNT(*) FROM " + TABLE + " WHERE authorityId = ? AND "
					+ UNREAD + " GROUP BY chatGroupId", new String[]{s(userId())});
			while (c.moveToNext()) {
				counts.put(c.getInt(0), c.getInt(1));
			}
		} catch (Exception e) {
			Logger.error(TAG, "getUnreadCountsByGroup: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return counts;
	}

	/** Unread received messages of the account, by peer id (kexinId). */
	public static HashMap<Long, Integer> getUnreadCountByGroupId(Context context) {
		return countByPeer(context, " AND " + UNREAD);
	}

	public static HashMap<Long, Integer> getUnreadCounts(Context context) {
		return getUnreadCountByGroupId(context);
	}

	/** All messages of the account, by peer id (kexinId). */
	public static HashMap<Long, Integer> getMessageCounts(Context context) {
		return countByPeer(context, "");
	}

	private static HashMap<Long, Integer> countByPeer(Context context, String condition) {
		HashMap<Long, Integer> counts = new HashMap<Long, Integer>();
		Cursor c = null;
		try {
			c = db(context).rawQuery("SELECT kexinId, COUNT(*) FROM " + TABLE + " WHERE authorityId = ?" + condition
					+ " GROUP BY kexinId", new String[]{s(userId())});
			while (c.moveToNext()) {
				try {
					counts.put(Long.parseLong(c.getString(0)), c.getInt(1));
				} catch (NumberFormatException e) {
					// a peer without a numeric id
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "countByPeer: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return counts;
	}

	// ---- the chat list

	private static final String JOIN_COLUMNS = "m._id AS _id, m.messgeType AS messgeType, m.chatterName AS chatterName,"
			+ " m.faceIndex AS faceIndex, m.time AS time, m.message AS message, m.chatGroupId AS chatGroupId,"
			+ " m.isSelf AS isSelf, m.kexinId AS kexinId, m.subMessage AS subMessage, m.lockLevel AS lockLevel,"
			+ " m.isDeleteFromRemote AS isDeleteFromRemote, m.isReadedFlag AS isReadedFlag, g.groupType AS groupType,"
			+ " g.sessionType AS sessionType, g.groupId AS groupId, g.groupOwnerId AS groupOwnerId,"
			+ " g.groupName AS groupName, g.title AS title, g.circleId AS circleId, g.creatorId AS creatorId,"
			+ " g.authorityId AS authorityId, g.lastLockLevel AS lastLockLevel, g.lastLockTime AS lastLockTime,"
			+ " g.data1 AS synchronizedDelete, g.data6 AS isReadAlertReceivedShow, g.data2 AS sendOriginalPhoto,"
			+ " g.data4 AS backgroudPhoto, g.data5 AS data5, m.data7 AS giftType";

	/** Each session of the account with its newest message, newest first. */
	public static List<ChatGroupMessageEntry> getMessagesFromJoinTable(Context context) {
		return entries(context, "SELECT " + JOIN_COLUMNS + " FROM " + TABLE + " m JOIN " + ChatGroupDao.TABLE
				+ " g ON m.chatGroupId = g._id WHERE g.authorityId = ? AND m._id = (SELECT MAX(_id) FROM " + TABLE
				+ " WHERE chatGroupId = g._id) ORDER BY m._id DESC", new String[]{s(userId())}, null);
	}

	/** The account's sessions without messages that the user did not delete from the list. */
	public static List<ChatGroupMessageEntry> getMessagesNotSoftDeleted(Context context) {
		List<ChatGroupMessageEntry> list = new ArrayList<ChatGroupMessageEntry>();
		for (ChatGroup group : ChatGroupDao.getEmptyGroups(context, userId())) {
			ChatGroupMessageEntry entry = new ChatGroupMessageEntry();
			entry.group = group;
			entry.message = new ChatGroupMessage();
			entry.message.chatGroupId = group.id;
			entry.message.kexinId = group.groupId;
			entry.message.message = "";
			entry.message.subPath = "";
			list.add(entry);
		}
		return list;
	}

	/** The account's messages whose text contains the words, with their sessions. */
	public static List<ChatGroupMessageEntry> searchMessages(Context context, String text) {
		return entries(context, "SELECT " + JOIN_COLUMNS + " FROM " + TABLE + " m JOIN " + ChatGroupDao.TABLE
				+ " g ON m.chatGroupId = g._id WHERE g.authorityId = ? ORDER BY m._id DESC",
				new String[]{s(userId())}, text);
	}

	public static List<ChatGroupMessageEntry> searchMessagesInGroup(Context context, String text, int chatGroupId) {
		return entries(context, "SELECT " + JOIN_COLUMNS + " FROM " + TABLE + " m JOIN " + ChatGroupDao.TABLE
				+ " g ON m.chatGroupId = g._id WHERE g.authorityId = ? AND g._id = ? ORDER BY m._id DESC",
				new String[]{s(userId()), s(chatGroupId)}, text);
	}

	public static List<ChatGroupMessageEntry> searchMessagesByType(Context context, String text, int messageType) {
		return entries(context, "SELECT " + JOIN_COLUMNS + " FROM " + TABLE + " m JOIN " + ChatGroupDao.TABLE
				+ " g ON m.chatGroupId = g._id WHERE g.authorityId = ? AND m.messgeType = ? ORDER BY m._id DESC",
				new String[]{s(userId()), s(messageType)}, text);
	}

	/** Entries of a join query; with text, only those whose message contains it. */
	private static List<ChatGroupMessageEntry> entries(Context context, String sql, String[] args, String text) {
		List<ChatGroupMessageEntry> list = new ArrayList<ChatGroupMessageEntry>();
		Cursor c = null;
		try {
			c = db(context).rawQuery(sql, args);
			while (c.moveToNext()) {
				ChatGroupMessageEntry entry = new ChatGroupMessageEntry(c, c.getInt(c.getColumnIndex("authorityId")), true);
				entry.message.giftType = c.getInt(c.getColumnIndex("giftType"));
				if (text == null || contains(entry.message, text)) {
					list.add(entry);
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "entries: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private static boolean contains(ChatGroupMessage m, String text) {
		if (text == null || text.length() == 0) {
			return true;
		}
		String needle = text.toLowerCase(Locale.getDefault());
		return (m.message != null && m.message.toLowerCase(Locale.getDefault()).contains(needle))
				|| (m.subPath != null && m.subPath.toLowerCase(Locale.getDefault()).contains(needle));
	}

	/** The account's sessions with a peer whose number is the given one, by session row id. */
	public static HashMap<Integer, ChatGroup> getGroupsByNumber(String number) {
		HashMap<Integer, ChatGroup> groups = new HashMap<Integer, ChatGroup>();
		for (ChatGroup group : ChatGroupDao.getGroupsByPeer(null, userId(), number)) {
			groups.put(group.id, group);
		}
		return groups;
	}

	// ---- deleting

	public static int deleteMessageById(long id, Context context) {
		return delete(context, "_id = ?", s(id));
	}

	public static int deleteMessage(long id, Context context) {
		return deleteMessageById(id, context);
	}

	/** Deletes the message with this core id, peer and direction. */
	public static int deleteMessageByMsgId(long jucoreMsgId, String kexinId, int isSelf, Context context,
			ChatGroupMessage message) {
		return delete(context, "jucoreMsgId = ? AND kexinId = ? AND isSelf = ?", s(jucoreMsgId), kexinId, s(isSelf));
	}

	public static int deleteMessage(long jucoreMsgId, String kexinId, int isSelf, Context context,
			ChatGroupMessage message) {
		return deleteMessageByMsgId(jucoreMsgId, kexinId, isSelf, context, message);
	}

	/** Deletes the message's files (message and subPath, when they are files). */
	public static void deleteMessageFile(ChatGroupMessage message, Context context) {
		if (message == null || 0 == message.messageType || 9 == message.messageType || 17 == message.messageType
				|| 100 == message.messageType) {
			return;
		}
		deleteFile(message.message);
		deleteFile(message.subPath);
	}

	private static void deleteFile(String path) {
		if (path != null && path.startsWith("/")) {
			File file = new File(path);
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/** Deletes the message row, its files and its album record. */
	public static int deleteMessageAndPhotoById(ChatGroupMessage message, Context context) {
		deleteMessageFile(message, context);
		AlbumDataTableOperation.removeAlbumRecordByMsgId(message.jucoreMsgId, context);
		return deleteMessageById(message.id, context);
	}

	public static int deleteMessageAndPhoto(ChatGroupMessage message, Context context) {
		return deleteMessageAndPhotoById(message, context);
	}

	/** Deletes a message that is not kept for the cloud (a draft the user left). */
	public static int deleteMessageNotForCloud(long id, Context context) {
		return deleteMessageById(id, context);
	}

	/** Deletes every message of the session. */
	public static int deleteAllMessagesInGroup(int chatGroupId, Context context) {
		return delete(context, "chatGroupId = ?", s(chatGroupId));
	}

	public static int deleteMessagesOfGroup(Integer chatGroupId, Context context) {
		return deleteAllMessagesInGroup(chatGroupId, context);
	}

	/** Deletes the messages of the session whose sending was cancelled (read state 0). */
	public static int deleteCancelledMessages(int chatGroupId, Context context) {
		return delete(context, "chatGroupId = ? AND isSelf = 1 AND isReadedFlag = 0 AND fileProgress = -1",
				s(chatGroupId));
	}

	/** Deletes the session's messages the peer recalled (11). */
	public static int deleteRecalledMessages(int chatGroupId) {
		return delete(null, "chatGroupId = ? AND isDeleteFromRemote = 11", s(chatGroupId));
	}

	/** Deletes every message exchanged with the peer. */
	public static int deleteMessagesByUserId(long kexinId, Context context) {
		return delete(context, "kexinId = ?", s(kexinId));
	}

	/** Deletes the messages exchanged with the peer and returns them, for their files. */
	public static ArrayList<ChatGroupMessage> deleteMessageByKexinId(String kexinId, Context context) {
		ArrayList<ChatGroupMessage> list = query(context, "kexinId = ?", new String[]{kexinId}, "_id ASC", null);
		delete(context, "kexinId = ?", kexinId);
		return list;
	}

	public static ArrayList<ChatGroupMessage> deleteMessageByKexinId(long kexinId, Context context) {
		return deleteMessageByKexinId(s(kexinId), context);
	}

	/** Deletes the received copies of a file; returns how many. */
	public static int deleteByFileObjectId(long fileObjectId) {
		return delete(null, "fileObjectId = ? AND isSelf = 0", s(fileObjectId));
	}

	/** Deletes the sent copies of a file; returns how many. */
	public static int deleteBySenderObjectId(long fileObjectId) {
		return delete(null, "fileObjectId = ? AND isSelf = 1", s(fileObjectId));
	}

	// ---- cloud backup blocks (CloudMsgUploadManager)

	public static long getMaxMessageId() {
		return count(null, "SELECT MAX(_id) FROM " + TABLE);
	}

	/** For each block number (0: none yet), its first row id and its size, by block number. */
	public static ArrayList<BlockInfo> getBlockSummaries() {
		ArrayList<BlockInfo> list = new ArrayList<BlockInfo>();
		Cursor c = null;
		try {
			c = db(null).rawQuery("SELECT block, MIN(_id), COUNT(*) FROM " + TABLE + " GROUP BY block ORDER BY block",
					null);
			while (c.moveToNext()) {
				BlockInfo info = new BlockInfo();
				info.status = c.getInt(0);
				info.startId = c.getLong(1);
				info.count = c.getInt(2);
				list.add(info);
			}
		} catch (Exception e) {
			Logger.error(TAG, "getBlockSummaries: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** The row id of the limit-th message from minId on (the last one when there are fewer). */
	public static long getBlockUpperLimit(long minId, int limit) {
		return count(null, "SELECT MAX(_id) FROM (SELECT _id FROM " + TABLE + " WHERE _id >= ? ORDER BY _id LIMIT ?)",
				s(minId), String.valueOf(limit));
	}

	/** Puts the messages with row ids minId..maxId into the block. */
	public static int setBlockRange(long minId, long maxId, int block) {
		return update(null, values("block", block), "_id >= ? AND _id <= ?", s(minId), s(maxId));
	}

	/** The messages new or changed since the last backup, that have a block. */
	public static ArrayList<ChatGroupMessage> getMessagesNeedUpload() {
		return query(null, "modifyFlag != 0 AND block > 0", null, "_id ASC", null);
	}

	/** The messages were backed up. */
	public static void clearFlagsByIds(ArrayList<Long> ids) {
		for (Long id : ids) {
			update(null, values("modifyFlag", 0), "_id = ?", s(id));
		}
	}

	/** The messages up to the row id were backed up. */
	public static int resetBlockAndModifyFlags(long maxId) {
		return update(null, values("modifyFlag", 0), "_id <= ? AND block > 0", s(maxId));
	}
}
