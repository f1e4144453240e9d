/*
 * Steps through keyword search hits in a chat list, keeping the current hit's id and moving the
 * highlight and scroll position between hits. search fills results, which selectPrevious walks to
 * find the current id and pick the hit before it, wrapping from the first to the last.
 * markCurrentSelected publishes the chosen id to the adapter and activity, showHighlight and
 * hideCurrentHighlight toggle the hint on visible rows, and indexOfCurrent turns the id into a
 * scroll position within messages.
 */
package chat.search;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import app.chat.ChatGroupMessageEntry;
import app.chat.ChatGroupMessageList;
import app.telvivex.db.ChatGroupMessageTable;
import app.chat.adapter.ChatListViewAdapter;
import app.chat.adapter.ChatMessageHolder;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

public class ChatSearchNavigator {
    public String keyword;
    /**
     * Id of the hit being shown; the visible-row methods and indexOfCurrent all match against it.
     */
    public Long currentId;
    public ChatListViewActivity activity;
    public ChatListViewAdapter adapter;
    public ListView listView;
    public ChatGroupMessageList messages;
    /**
     * Stays null until search runs with a non-empty keyword.
     */
    public List<ChatGroupMessageEntry>  results;
    public int searchType;

    public ChatSearchNavigator(String keyword, Long currentId, ChatListViewActivity activity,
        ChatListViewAdapter adapter, ListView listView, ChatGroupMessageList messages, int searchType) {
        this.keyword = keyword;
        this.currentId = currentId;
        this.activity = activity;
        this.adapter = adapter;
        this.listView = listView;
        this.messages = messages;
        this.searchType = searchType;
    }

    /**
     * Replaces the list that indexOfCurrent scans for the current hit's position.
     */
    public void setMessages(ChatGroupMessageList messages) {
        this.messages = messages;
    }

    /**
     * Search for previous search hit.
     */
    public void selectPrevious() {
        int size = results.size();
        for (int i = 0; i < size; ++i) {
            ChatGroupMessageEntry entry = results.get(i);
            if (currentId == entry.message.id) {
                int count;
                // Wrapping changes which row holds the hit, so the old row's hint is hidden while
                // currentId still names it, and the messages are reloaded before the position is
                // looked up.
                if (0 == i) {
                    // reached front of all searched items, wrap around to the last one
                    hideCurrentHighlight();
                    currentId = results.get(size - 1).message.id;
                    markCurrentSelected();
                    activity.reloadMessages();
                    count = indexOfCurrent();
                    activity.scrollToPosition(count);
                    activity.updateMessageCount(activity.messageCount);
                } else {
                    // Moving back one hit, e.g. from index 3 to index 2 of results; showHighlight
                    // both shows the new hit and hides the hint on the other visible rows.
                    currentId = results.get(i - 1).message.id;
                    // highlight
                    markCurrentSelected();
                    showHighlight();
                    count = indexOfCurrent();
                    activity.scrollToPosition(count);
                }
                break;
            }
        }
    }

    /**
     * Hide current highlight hit.
     */
    public void hideCurrentHighlight() {
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int lastVisibleItem = listView.getLastVisiblePosition();
        // Visible children are indexed from 0, so with first 10 and last 14 the loop checks
        // children 0 to 4.
        int count = lastVisibleItem - firstVisibleItem;
        View view;
        for (int i = 0; i <= count; i++) {
            view = listView.getChildAt(i);
            if (null != view) {
                ChatMessageHolder holder = (ChatMessageHolder) view.getTag();
                if (null == holder) {
                    continue;
                }

                ChatGroupMessage message = (ChatGroupMessage) holder.menuLayout.getTag();
                if (message.id == currentId) {
                    // Own messages carry the hint on searchButton, others on mentionButton.
                    if (1 == message.isSelf) {
                        holder.searchButton.setVisibility(View.GONE);
                    } else {
                        holder.mentionButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shows the search hint on the current hit and hides it on the other visible rows.
     */
    public void showHighlight() {
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int lastVisibleItem = listView.getLastVisiblePosition();
        int count = lastVisibleItem - firstVisibleItem;
        View view;
        for (int i = 0; i <= count; i++) {
            view = listView.getChildAt(i);
            if (null != view) {
                ChatMessageHolder holder = (ChatMessageHolder) view.getTag();
                if (null == holder) {
                    continue;
                }

                ChatGroupMessage message = (ChatGroupMessage) holder.menuLayout.getTag();
                if (message.id == currentId) {
                    if (1 == message.isSelf) {
                        holder.searchButton.setVisibility(View.VISIBLE);
                        holder.searchButton.setText(R.string.chat_item_search_next);
                    } else {
                        holder.mentionButton.setVisibility(View.VISIBLE);
                        holder.mentionButton.setText(R.string.chat_item_search_next);
                    }
                } else {
                    if (1 == message.isSelf) {
                        holder.searchButton.setVisibility(View.GONE);
                    } else {
                        holder.mentionButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns a 1-based position: for messages a, b, c with b current it returns 2; if no message
     * matches it returns the list size.
     */
    public final int indexOfCurrent() {
       int i = 0;
        for (ChatGroupMessage m : messages) {
            ++i;
            if (currentId == m.id) {
               break;
            }
        }
        return i;
    }

    public final void markCurrentSelected() {
        // Clears any earlier hit so the adapter holds only the current one.
        adapter.searchHitIds.clear();
        adapter.searchHitIds.add(currentId);
        activity.searchMessageId = currentId;
    }

    /**
     * Search chat history for the given keyword.
     */
    public void search() {
        // A null or empty keyword leaves results unchanged.
        if (null != keyword && !"".equals(keyword)) {
            results = ChatGroupMessageTable.searchMessagesByType(activity, keyword, searchType);
        }
    }
}
