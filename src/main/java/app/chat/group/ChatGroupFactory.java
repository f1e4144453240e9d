package app.chat.group;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import app.chat.crypto.EncryptedChatMessage;
import app.chat.listener.AesKeyMessageSender;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.core.AppState;
import app.core.base.ui.chat.sync.GroupMessageSync;
import app.crypto.AesRsaCrypto;
import app.db.ChatRequestTable;
import app.profile.ProfileRecord;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.upload.DocTask;
import app.upload.DownloadStorage;
import app.upload.MessageDispatcher;
import app.util.Logger;
import chat.group.messages.GroupMessageHelper;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingGroupMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.service.IJucoreServiceCallback;
import ws.cysano.im.ui.chat.nativechat.DownloadAdapter;

/**
 * The chat sessions (ChatGroup) of incoming messages: finds or makes a session, and stores the
 * chat messages that arrive (as GroupMessageSync sends them) in it, unread, before telling the
 * service. The chat key messages (type 12) are handled here too: a key received (34) is stored
 * for its chat, a key asked for (35) is sent to whoever asked.
 */
public class ChatGroupFactory {

	private static final String TAG = "ChatGroupFactory";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final int TYPE_KEY = 12;
	private static final int SUB_KEY = 34;
	private static final int SUB_KEY_REQUEST = 35;

	/** The account's session with this id, type and owner, made if there is none. */
	public static ChatGroup getOrCreateGroup(Context context, long groupId, int groupType, int authorityId,
			long ownerId) {
		return ChatGroupDao.findOrCreateChatGroup(context, groupId, ownerId, groupType, authorityId);
	}

	public static ChatGroup createChatGroup(Context context, long groupId, int groupType, int authorityId,
			long ownerId) {
		return getOrCreateGroup(context, groupId, groupType, authorityId, ownerId);
	}

	/** The same, for a private number's session (the other number and this account's number). */
	public static ChatGroup getOrCreateVirtualGroup(Context context, long groupId, int groupType, int authorityId,
			long ownerId) {
		return getOrCreateGroup(context, groupId, groupType, authorityId, ownerId);
	}

	/**
	 * An incoming chat message, from a friend (groupMessage null) or in a circle: stored in its
	 * session unless it is already there, then passed to the service callback.
	 */
	public static void handleMessage(Context context, IncomingMessage incoming, IJucoreServiceCallback callback,
			IncomingGroupMessage groupMessage) {
		DtMessage msg = incoming.msg;
		String metaText = text(msg.pUTF8_Meta);
		if (msg.enumMsgType == TYPE_KEY) {
			handleKeyMessage(context, incoming, metaText);
			return;
		}
		JSONObject meta;
		try {
			meta = new JSONObject(metaText);
		} catch (JSONException e) {
			Logger.info(TAG, "not a chat message: type " + msg.enumMsgType);
			return;
		}
		int authorityId = accountRecordId();
		if (ChatGroupMessageTable.getMessageByMsgId(context, msg.msgId, authorityId) != null) {
			return;
		}
		long senderId = incoming.fromUser == null ? 0 : incoming.fromUser.userID;
		long chatId = groupMessage != null ? groupMessage.toGroupID : senderId;
		int groupType = groupMessage != null ? meta.optInt("groupType", 3) : 0;
		// a friend's session is owned by this account, as the chat screen makes it
		long ownerId = groupMessage != null ? meta.optLong("ownerId", senderId)
				: AppState.getInstance().getUserProfile().userId;
		ChatGroup group = getOrCreateGroup(context, chatId, groupType, authorityId, ownerId);
		if (group == null) {
			Logger.error(TAG, "no session for " + chatId);
			return;
		}
		int type = meta.optInt("type", GroupMessageSync.fromWireType(msg.enumMsgType));
		// the sender's public id: notifications and names look the friend (or member) up by it
		String sender = String.valueOf(incoming.fromUser == null ? 0 : incoming.fromUser.publicUserId);
		ChatGroupMessage message = ChatGroupMessage.getInstance(text(msg.pUTF8_Content), type, 0,
				String.valueOf(chatId), -2, meta.optInt("lockLevel", msg.msgSubType), group.id, sender,
				optString(meta, "subPath"), meta.optInt("duration"), optString(meta, "faceIndex"),
				optString(meta, "lockTime"), msg.msgId,
				incoming.msgTimestamp > 0 ? incoming.msgTimestamp : System.currentTimeMillis());
		message.fileObjectId = meta.optLong("fileObjectId");
		message.fileDescribeInfo = optString(meta, "fileInfo");
		message.giftType = meta.optInt("giftType");
		// the receipt owed to the sender: for a file or for the message
		message.receiverReceivedFlag = CloudMsgItem.isMediaType(type) ? 2 : 1;
		boolean picture = type == 2 && message.fileObjectId > 0;
		if (picture) {
			message.message = DownloadStorage.photoPath(msg.msgId);
		}
		boolean voice = type == 18 && message.fileObjectId > 0;
		if (voice) {
			message.message = DownloadStorage.voicePath(msg.msgId);
		}
		boolean note = type == 60 && message.fileObjectId > 0;
		if (note) {
			message.message = DownloadStorage.notePath(msg.msgId);
		}
		// a contact card: its vcard is fetched where its message names it (the sender's text is its own path)
		boolean card = type == 4 && message.fileObjectId > 0;
		if (card) {
			message.message = DownloadStorage.cardPath(msg.msgId);
		}
		// a vault record or a video: its object holds the manifest or picture, then the data file
		int sourceLength = meta.optInt("thumbnailLength");
		boolean withData = (type == 61 || type == 5) && message.fileObjectId > 0 && sourceLength > 0;
		if (withData) {
			message.message = DownloadStorage.sourcePath(type, msg.msgId);
			message.subPath = DownloadStorage.dataPath(type, msg.msgId);
		}
		ChatGroupMessageTable.insertMessage(message, context, authorityId, groupType);
		if (message.lockLevel == 0 && GroupMessageHelper.isSpecialMessageType(message)) {
			// saved only with its sender's leave: its info screen offers Request (-1)
			ChatRequestTable.setRequestState(msg.msgId, context, -1);
		}
		if ((picture || withData || note || card) && message.id > 0) {
			// a picture, note, card, record or video: its file is fetched and opened with the sender's chat key (0, sender)
			DocTask download = new DocTask();
			download.type = withData ? 8 : note || card ? 7 : 2;
			download.subType = type;
			download.thumbnailLength = sourceLength;
			download.msgId = message.id;
			download.messageId = message.id;
			download.taskKey = msg.msgId;
			download.objectId = message.fileObjectId;
			download.chatId = chatId;
			download.senderId = senderId;
			download.peerId = groupType == 0 ? senderId : chatId;
			download.receiverId = chatId;
			download.keyType = groupType;
			MessageDispatcher.postDocTask(download);
		}
		DownloadAdapter voiceDownload = null;
		if (voice && message.id > 0) {
			// a voice message: its sound is fetched as the chat receives it (ChatListHandler)
			voiceDownload = new DownloadAdapter();
			voiceDownload.compositVoiceTask("", message.id, chatId, senderId, 0, message.id, 0, 0, groupType, 0, 5, 0,
					0, "0");
			voiceDownload.downloaderTask.messageId = message.id;
			voiceDownload.downloaderTask.taskKey = msg.msgId;
			voiceDownload.downloaderTask.objectId = message.fileObjectId;
			voiceDownload.downloaderTask.groupId = chatId;
			voiceDownload.downloaderTask.peerId = groupType == 0 ? senderId : chatId;
			voiceDownload.downloaderTask.receiverId = chatId;
			voiceDownload.downloaderTask.keyType = groupType;
		}
		if (callback != null) {
			callback.newMessage(message, group, voiceDownload, incoming);
		}
	}

	/**
	 * The main account's record: the device is signed in to the server as the main account, the decoy
	 * open or not, so what comes is the main account's and is kept under its record.
	 */
	private static int accountRecordId() {
		AppState state = AppState.getInstance();
		for (ProfileRecord record : state.getGroupManager()) {
			if (state.resolveUserType(record, state.getContext()) == 0) {
				return record.recordId;
			}
		}
		return state.getUserId();
	}

	private static void handleKeyMessage(Context context, IncomingMessage incoming, String metaText) {
		try {
			JSONArray meta = new JSONArray(metaText);
			int groupType = groupTypeOf(meta.getString(0));
			long second = meta.getLong(2);
			String last = meta.getString(3);
			AesRsaCrypto crypto = new AesRsaCrypto();
			long senderId = incoming.fromUser == null ? 0 : incoming.fromUser.userID;
			if (incoming.msg.msgSubType == SUB_KEY) {
				// stored as the chat key message says (a friend's under (0, friend)); waiting downloads go on
				new EncryptedChatMessage(metaText.getBytes(UTF8)).decryptAndDeliver(senderId, context, 1);
			} else if (incoming.msg.msgSubType == SUB_KEY_REQUEST) {
				crypto.saveFriendPublicKey(senderId, last, context);
				long chatId = groupType == 0 ? senderId : second;
				new AesKeyMessageSender().sendChatKeyToUser(chatId, chatId, groupType, context, senderId);
			}
		} catch (JSONException | IllegalArgumentException e) {
			Logger.error(TAG, "key message not read: " + e.getMessage());
		}
	}

	/** The session type a key message's tag names ("3_0_2" a friend, "3_0_3", "3_0_1", "3_0_0" circles). */
	private static int groupTypeOf(String tag) {
		if ("3_0_3".equals(tag)) {
			return 1;
		} else if ("3_0_1".equals(tag)) {
			return 2;
		} else if ("3_0_0".equals(tag)) {
			return 3;
		}
		return 0;
	}

	private static String optString(JSONObject json, String name) {
		return json.isNull(name) ? null : json.optString(name, null);
	}

	/** The bytes as text, without the closing NUL the core may add. */
	private static String text(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		String s = new String(bytes, UTF8);
		int end = s.indexOf('\u0000');
		return end >= 0 ? s.substring(0, end) : s;
	}
}
