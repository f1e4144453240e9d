package ws.cysano.im.model.messages;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import app.group.ContactInfo;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.FriendDbHelper;
import app.util.DateFormats;

import ws.cysano.im.model.friends.Friend;

/**
 * One message of a chat session, as a row of the chat message table (ChatGroupMessageTable).
 * isSelf is 1 for a sent message; a received one is unread while isReadedFlag is -2 and read at
 * -1. time is "yyyy-MM-dd HH:mm:ss"; lockBeginTime is in epoch seconds.
 */
public class ChatGroupMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Row id in the message table. */
	public long id;
	public int chatGroupId;
	/** The id of the session's peer (friend, group or number) as text. */
	public String kexinId;
	/** The sender's id (or number) in a received message. */
	public String chatterName;
	public int messageType;
	public String message;
	/** The second text of the message (text body, thumbnail path, JSON...): column subMessage. */
	public String subPath;
	public String faceIndex;
	public String time;
	public int isSelf;
	public int isReadedFlag;
	public int lockLevel;
	public String lockTime;
	public String lockBeginTime;
	public int isDeleteFromRemote;
	public long jucoreMsgId;
	public int fileProgress;
	public long fileObjectId;
	/** In a record's or video's object, the length of its first part (the rest is its data file); not stored. */
	public int thumbnailLength;
	public int messageHigh;
	public int receiverReceivedFlag;
	public int readedCount;
	public int deleteCount;
	public int deliverConfirm;
	public String senderReceivedTime;
	public String senderReceivedReceiverReadTime;
	/** 1 for a photo sent as original (column data2). */
	public int albumLevel;
	/** Column data3. */
	public long fileTimeDuration;
	/** 1 once a voice message is downloaded and can play (column data4). */
	public int talkCanPlay;
	/** Column data5. */
	public int requestSaveFlag;
	/** Column data6. */
	public String fileDescribeInfo;
	/** The plan index of a gift message (column data7). */
	public int giftType;
	/** The cloud backup block the message is in. */
	public int block;
	/** 1 new, 3 changed since the last cloud backup. */
	public int modifyFlag;
	public int pwdId;
	public int aeskeyDecryptFlag;
	public int vcardIsHiddenContact;
	/** When a read-and-delete message was shown; not stored. */
	public long timeShowScreenForReadDeleteMsg;

	public ChatGroupMessage() {
	}

	/** A message stamped with the current time. */
	public static ChatGroupMessage getInstance(String message, int messageType, int isSelf, String kexinId,
			int isReadedFlag, int lockLevel, int chatGroupId, String chatterName, String subPath,
			int fileTimeDuration, String faceIndex, String lockTime, long jucoreMsgId) {
		return getInstance(message, messageType, isSelf, kexinId, isReadedFlag, lockLevel, chatGroupId,
				chatterName, subPath, fileTimeDuration, faceIndex, lockTime, jucoreMsgId, System.currentTimeMillis());
	}

	/** A message stamped with the given time in milliseconds. */
	public static ChatGroupMessage getInstance(String message, int messageType, int isSelf, String kexinId,
			int isReadedFlag, int lockLevel, int chatGroupId, String chatterName, String subPath,
			int fileTimeDuration, String faceIndex, String lockTime, long jucoreMsgId, long time) {
		ChatGroupMessage msg = new ChatGroupMessage();
		msg.message = message;
		msg.messageType = messageType;
		msg.isSelf = isSelf;
		msg.kexinId = kexinId;
		msg.isReadedFlag = isReadedFlag;
		msg.lockLevel = lockLevel;
		msg.chatGroupId = chatGroupId;
		msg.chatterName = chatterName;
		msg.subPath = subPath;
		msg.fileTimeDuration = fileTimeDuration;
		msg.faceIndex = faceIndex;
		msg.lockTime = lockTime;
		msg.jucoreMsgId = jucoreMsgId;
		msg.time = DateFormats.formatDateTime(new Date(time));
		return msg;
	}

	/**
	 * Fills this message as a received, unread notice of the private number service (a refill or
	 * plan reminder) in the given session.
	 */
	public void compositeReceiveBriveToRefillNotificationMsg(String content, String kexinId, ChatGroup group,
			long time, int messageType) {
		this.message = content;
		this.subPath = content;
		this.kexinId = kexinId;
		this.chatterName = kexinId;
		this.chatGroupId = group.id;
		this.messageType = messageType;
		this.isSelf = 0;
		this.isReadedFlag = -2;
		this.lockLevel = 3;
		this.lockTime = "0";
		this.faceIndex = "";
		this.time = DateFormats.formatDateTime(new Date(time));
	}

	/** The sender's name: the friend's name when chatterName is a friend's id, else chatterName. */
	public String getFriendNameFromChatterName(Context context) {
		Friend friend = findFriend(context);
		return friend != null ? friend.getName() : chatterName;
	}

	/** In a circle message the sender may be a member who is no friend: the member's name then. */
	public String getFriendNameFromChatterNameForCircleMsg(Context context) {
		Friend friend = findFriend(context);
		if (friend != null) {
			return friend.getName();
		}
		try {
			ContactInfo member = CircleMemberDao.getMemberByPublicId(Long.parseLong(chatterName), context);
			if (member != null && member.displayName != null && member.displayName.length() > 0) {
				return member.displayName;
			}
		} catch (NumberFormatException e) {
			// not an id
		}
		return chatterName;
	}

	private Friend findFriend(Context context) {
		if (chatterName == null) {
			return null;
		}
		try {
			return FriendDbHelper.queryFriend(Long.parseLong(chatterName.trim()), context);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
