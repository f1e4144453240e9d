package app.core.main.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chat.ChatGroupMessageEntry;
import app.telvivex.db.ChatGroupMessageTable;

import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * The chat messages (ChatGroupMessageTable) as the older chat screen reads them: the lists have one
 * item per chat, its group and latest message.
 */
public class ChatMessageDb {

	/** The account's messages still being sent. */
	public static ArrayList<ChatGroupMessage> getPendingMessages(long userId, Context context) {
		ArrayList<ChatGroupMessage> pending = new ArrayList<ChatGroupMessage>();
		for (ChatGroupMessageEntry entry : ChatGroupMessageTable.getMessagesFromJoinTable(context)) {
			for (ChatGroupMessage message : ChatGroupMessageTable.getMessagesByGroup(context, entry.group.id)) {
				if (message.isSelf == 1 && message.isReadedFlag == 10) {
					pending.add(message);
				}
			}
		}
		return pending;
	}

	/** One item per chat with messages. */
	public static List<ChatGroupMessageEntry> getChatList(Context context) {
		return ChatGroupMessageTable.getMessagesFromJoinTable(context);
	}

	/** One item per chat without messages that is still listed. */
	public static List<ChatGroupMessageEntry> getMixChatList(Context context) {
		return ChatGroupMessageTable.getMessagesNotSoftDeleted(context);
	}

	public static HashMap<Integer, Integer> getUnreadCounts(Context context) {
		return ChatGroupMessageTable.getUnreadCountsByGroup(context);
	}

	public static List<ChatGroupMessage> getMessagesByChatGroupId(Context context, int chatGroupId) {
		return ChatGroupMessageTable.getMessagesByGroup(context, chatGroupId);
	}

	public static void deleteMessageFile(ChatGroupMessage message, Context context) {
		ChatGroupMessageTable.deleteMessageFile(message, context);
	}

	public static int deleteByChatGroupId(int chatGroupId, Context context) {
		return ChatGroupMessageTable.deleteAllMessagesInGroup(chatGroupId, context);
	}
}
