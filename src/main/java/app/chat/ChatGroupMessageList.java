/*
 * A list of group messages that fills itself by passing itself to static ChatGroupMessageTable
 * loaders. Each method is a one-line delegation, and its effect on the list depends wholly on the
 * loader it calls, with arguments often reordered on the way.
 */
package app.chat;

import android.content.Context;

import java.util.ArrayList;

import app.telvivex.db.ChatGroupMessageTable;

import ws.cysano.im.model.messages.ChatGroupMessage;

public class ChatGroupMessageList extends ArrayList<ChatGroupMessage> {
    public static final long serialVersionUID = 1L;

    public void loadMessages(Context context, int groupId, int limit, int accountId, boolean loadOlder) {
        ChatGroupMessageTable.initMessageList(this, groupId, limit, context, accountId, loadOlder);
    }

    public void loadMessagesFrom(Context context, int groupId, Long timestamp, int accountId) {
        ChatGroupMessageTable.getFirst10MessagesForSearch(this, groupId, timestamp, context, accountId);
    }

    public void loadMessagesForChat(long timestamp, int limit) {
        ChatGroupMessageTable.loadMessagesFromId(this, timestamp, limit);
    }

    public void loadMessagesOfType(Context context, int messageType) {
        ChatGroupMessageTable.loadGroupMessages(this, context, messageType);
    }

    /**
     * Delegates to loadUnreadMessages, which takes the group id before this list, unlike the other
     * loaders here that take the list first.
     */
    public void clearMessages(Context context, int groupId, int accountId) {
        ChatGroupMessageTable.loadUnreadMessages(groupId, this, context, accountId);
    }

    /**
     * Hands the search text to loadMessagesSinceTime as its third argument, after the list and the
     * group id.
     */
    public void loadMessagesByName(Context context, int groupId, String text, int accountId) {
        ChatGroupMessageTable.loadMessagesSinceTime(this, groupId, text, context, accountId);
    }

    /**
     * offset is passed before context and limit last, an order that differs from this method's own
     * parameters.
     */
    public void loadMessagesPage(Context context, int groupId, int offset, int limit) {
        ChatGroupMessageTable.loadMessagesPage(this, groupId, offset, context, limit);
    }

}
