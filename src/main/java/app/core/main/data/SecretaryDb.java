package app.core.main.data;

import android.content.Context;

import app.chat.secretary.ui.SecretaryItem;
import app.core.main.ui.chat.secretary.SecretaryMessage;
import app.telvivex.db.ChatStore;

/** The secretary's messages (ChatStore) as the older chat screen reads them. */
public class SecretaryDb {

	/** The newest message: its time (ms) and text, or null. */
	public static SecretaryMessage getLatestMessage(Context context) {
		SecretaryItem item = ChatStore.getSecretaryItem(context);
		return item == null ? null : new SecretaryMessage(item.messageId, item.content);
	}

	public static int getMessageCount(Context context) {
		return ChatStore.getSecretaryCount(context);
	}

	public static int getUnreadCount(Context context) {
		return ChatStore.getUnreadSecretaryCount(context);
	}

	public static void deleteAll(Context context) {
		ChatStore.deleteSecretaryMessages(context);
	}
}
