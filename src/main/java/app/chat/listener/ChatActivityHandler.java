/*
 * Runs UI updates for ChatActivity's list of chat groups, chosen by message code. Code 1 reloads
 * the list. In search mode it loads search results. Otherwise it loads stored messages, per-type
 * group entries and unread counts and pushes them into the activity's adapter. Code 3 recounts the
 * edit-mode selection that ChatActivityItemClickListener toggles. Other codes refresh the
 * connection status, hide or show the header, or re-enable the camera. ChatActivityMessageListener
 * posts code 1 only when none is queued.
 */
package app.chat.listener;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.broadcast.BroadcastActions;
import app.chat.ChatGroupMessageEntry;
import app.chat.ChatGroupMessageList;
import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

/**
 * Uses Handler's no-argument constructor, so it binds to the Looper of the thread that creates it,
 * and handleMessage runs there whatever thread sends the message.
 */
public class ChatActivityHandler extends Handler {

    public final ChatActivity activity;

    public ChatActivityHandler(final ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (ChatActivity.isSearchMode(activity)) {
                    ChatActivity.setChatList(activity, ChatGroupMessageTable.searchMessages(activity, ChatActivity.getSearchContent(activity)));
                    ChatActivity.getAdapter(activity).setData(ChatActivity.getChatList(activity));
                    ChatActivity.getAdapter(activity).notifyDataSetChanged();
                } else {
                    // Without app state the reload stops here, before getUserId is called on it
                    // further down, and the list and adapter keep their previous contents.
                    if (ChatActivity.getAppState(activity) == null) {
                        return;
                    }

                    ChatActivity.setChatList(activity, ChatGroupMessageTable.getMessagesFromJoinTable(activity.getApplicationContext()));
                    List<ChatGroupMessageEntry> notSoftDeletedMsgs = ChatGroupMessageTable.getMessagesNotSoftDeleted(activity.getApplicationContext());
                    // The join-table messages and the non-soft-deleted ones end up in one list,
                    // because the second query's results are appended onto the first.
                    ChatActivity.getChatList(activity).addAll(notSoftDeletedMsgs);

                    ChatGroupMessageList chatGroupMessageList = new ChatGroupMessageList();
                    chatGroupMessageList.loadMessagesOfType(activity, ChatActivity.getAppState(activity).getUserId());
                    ChatActivity.setUnreadCounts(activity, ChatGroupMessageTable.getUnreadCountsByGroup(activity));

                    // The adapter gets the unread counts here, but the combined message list only
                    // at the end, just before notifyDataSetChanged.
                    ChatActivity.getAdapter(activity).setData(ChatActivity.getUnreadCounts(activity));

                    ChatActivity.accessInsertSecretaryMessage(activity);

                    // In edit mode a reload drops every selection: the map is replaced with an
                    // empty one, the label becomes "(0)" and the delete button is updated for zero
                    // selected.
                    if (ChatActivity.isEditMode(activity)) {
                        ChatActivity.getAdapter(activity).setSelectedMessages(new ConcurrentHashMap<Integer, ChatGroupMessageEntry>());
                        ChatActivity.getDeleteCountText(activity).setText("(" + 0 + ")");
                        ChatActivity.accessUpdateDeleteButton(activity, 0);
                        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, activity);
                        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateFriendsUnreadMsg, activity);
                    }

                    ChatActivity.accessUpdateLayout(activity);

                    ChatActivity.getAdapter(activity).addMessages(chatGroupMessageList);
                    ChatActivity.getAdapter(activity).setData(ChatActivity.getChatList(activity));
                    ChatActivity.getAdapter(activity).notifyDataSetChanged();
                }
                break;
            case 100000:
            case 555819300:
                ChatActivity.accessUpdateConnectionStatus(activity, ChatActivity.accessGetConnectionStatus(activity));
                break;
            case 3:
                activity.selectedItems = ChatActivity.getAdapter(activity).getSelectedMessages();
                int selectedCount = 0;
                Iterator iter = activity.selectedItems.keySet().iterator();
                while (iter.hasNext()) {
                    Object key = iter.next();
                    ChatGroupMessageEntry sel = activity.selectedItems.get((Integer) key);
                    // Only keys whose entry is non-null are counted. For example, three selected
                    // groups give the label "(3)" and a count of 3 to the delete button.
                    if (sel != null) {
                        selectedCount = selectedCount + 1;
                    }
                }
                ChatActivity.accessUpdateDeleteButton(activity, selectedCount);
                ChatActivity.getDeleteCountText(activity).setText("(" + selectedCount + ")");
                break;
            case 4:
                activity.hideHeader();
                break;
            case 5:
                activity.showHeader();
                break;
            case 6:
                ChatActivity.setCameraEnabled(activity, true);
                break;
        }
    }
}
