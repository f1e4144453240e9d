package chat.save;

import android.view.View;
import android.widget.ListView;

import app.chat.ChatGroupMessageList;
import app.telvivex.db.ChatGroupMessageTable;
import app.chat.adapter.ChatListViewAdapter;
import app.chat.adapter.ChatMessageHolder;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/**
 * Helper that display save hint in chat list.
 */
public class ChatListSaveHelper {
    /**
     * Display save hint in chat history, if two copies of same attachment file exist, show the
     * copy that is unsaved.
     *
     * @param message the message be requested to save
     * @param listView list view
     * @param messages list of messages
     * @param saveMessageId saveMessageId
     * @param activity activity
     * @param adapter adapter
     */
    public static void showSavedMessage(ChatGroupMessage message, ListView listView, ChatGroupMessageList messages,
                                        int saveMessageId, ChatListViewActivity activity, ChatListViewAdapter adapter) {
        // Looks for another loaded message with the same fileObjectId whose save flag is 0.
        IndexedMessage indexedMessage = findUnsavedCopy(message, listView, messages);
        ChatGroupMessage unsavedMessage;
        // When no such copy is loaded, it is fetched from the table, the list is rebuilt around
        // it, and the view scrolls to the top.
        if (null == indexedMessage) {
            // message not found in the list, load it and reload the message list
            unsavedMessage = ChatGroupMessageTable.getMessageByFileObjectIdAndSelf(null, message.fileObjectId, saveMessageId);
            // Reassigning the parameter leaves the caller's list unchanged. The new list reaches
            // the activity only through the calls below.
            messages = new ChatGroupMessageList();
            messages.loadMessagesForChat(unsavedMessage.id, saveMessageId);
            activity.setMessageList(messages);
            activity.refreshMessageAdapter();
            activity.updateMessageCount(messages.size());
            activity.callbackHandler.setMessages(messages);
            activity.scrollToPosition(0);
        } else {
            int position = indexedMessage.position;
            unsavedMessage = indexedMessage.message;
            // The position is 1-based, because the search counts before comparing.
            activity.scrollToPosition(position);
        }

        // setSaveHintVisible changes only a row that is on screen. Rows off screen get nothing
        // from that call.
        adapter.pendingSaveIds.add(unsavedMessage.id);
        setSaveHintVisible(unsavedMessage, listView, true);
    }

    /**
     * Hides the save hint of the message and scrolls to another copy of the same file
     * whose save flag is set.
     *
     * @param message unsave message
     * @param listView listView
     * @param messages list of messages
     * @param activity activity
     * @param adapter adapter
     */
    public static void unsaveMessage(ChatGroupMessage message, ListView listView, ChatGroupMessageList messages,
        ChatListViewActivity activity, ChatListViewAdapter adapter) {
        setSaveHintVisible(message, listView, false);
        // Boxing makes remove match the id value, so it is never taken as an element index.
        adapter.pendingSaveIds.remove(Long.valueOf(message.id));
        scrollToCopy(listView, message, messages, activity);
    }

    /**
     * Pairs a message with its 1-based position in the message list.
     */
    static class IndexedMessage {
        public int position;
        public ChatGroupMessage message;

        public IndexedMessage(int position, ChatGroupMessage message) {
            this.position = position;
            this.message = message;
        }
    }

    /**
     * Finds another copy of the same file whose save flag is set.
     *
     * @param message the requested to be unsaved message
     * @param listView listView
     * @param messages list of messages
     * @return copy with its 1-based position, or null
     */
    public static IndexedMessage findSavedCopy(ChatGroupMessage message, ListView listView, ChatGroupMessageList messages) {
        // Counting starts at 1, so the first message is at position 1.
        int position = 0;
        for (ChatGroupMessage m : messages) {
            ++position;
            // A copy is a different message with the same fileObjectId. The first match in list
            // order is returned.
            if (m.fileObjectId == message.fileObjectId) {
                // found two copies
                if (m.id != message.id && 0 != m.requestSaveFlag) {
                    // return the SAVED one
                    return new IndexedMessage(position, m);
                }
            }
        }
        return null;
    }

    /**
     * Finds the first other message with the same fileObjectId whose save flag is 0. Returns it
     * with its 1-based position, or null if there is none.
     */
    public static IndexedMessage findUnsavedCopy(ChatGroupMessage message, ListView listView, ChatGroupMessageList messages) {
        int position = 0;
        for (ChatGroupMessage m : messages) {
            ++position;
            if (m.fileObjectId == message.fileObjectId) {
                // found two copies
                if (m.id != message.id && 0 == m.requestSaveFlag) {
                    // return the unsaved one
                    return new IndexedMessage(position, m);
                }
            }
        }
        return null;
    }

    /**
     * Scrolls to another copy of the same file whose save flag is set, if there is one.
     *
     * @param listView listView
     * @param message message
     * @param messages list of messages
     * @param activity activity
     */
    public static void scrollToCopy(ListView listView, ChatGroupMessage message, ChatGroupMessageList messages,
                                     ChatListViewActivity activity) {
        IndexedMessage indexedMessage = findSavedCopy(message, listView, messages);
        // When there is no saved copy, the scroll position is left as it is.
        if (null == indexedMessage) {
            return;
        }

        activity.scrollToPosition(indexedMessage.position);
    }

    /**
     * Shows or hides the save hint of the message's visible row.
     *
     * @param message message
     * @param listView listView
     * @param needsShow show or hide
     */
    public static void setSaveHintVisible(ChatGroupMessage message, ListView listView, boolean needsShow) {
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int lastVisibleItem = listView.getLastVisiblePosition();

        // Children 0 through count cover every visible row. For example, positions 10 to 14 give a
        // count of 4 and child indices 0 to 4.
        int count = lastVisibleItem - firstVisibleItem;

        View view;
        for (int i = 0; i <= count; i++) {
            view = listView.getChildAt(i);
            if (view != null) {
                // Rows without a holder tag are skipped.
                ChatMessageHolder holder = (ChatMessageHolder) view.getTag();
                if (holder == null) {
                    continue;
                }
                // The menuLayout tag holds the row's message. The loop stops at the first match,
                // and if the message is off screen nothing changes.
                if (((ChatGroupMessage) holder.menuLayout.getTag()).id == message.id) {
                    if (needsShow) {
                        holder.summaryText.setVisibility(View.VISIBLE);
                        holder.summaryText.setText(R.string.chat_item_request_save_back);
                    } else {
                        holder.summaryText.setVisibility(View.GONE);
                    }
                    return;
                }
            }
        }
    }
}
