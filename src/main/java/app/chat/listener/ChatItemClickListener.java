/*
 * Deletes one group's chat when clicked. It removes the group through GroupDeleter when its ids
 * parse. It then deletes the group's messages from the activity and from storage, flags the group
 * and drops album records for type 2 groups. Finally it requests a refresh and broadcasts
 * unread-count updates.
 */
package app.chat.listener;

import android.view.View;

import app.broadcast.BroadcastActions;
import app.chat.ChatGroupMessageEntry;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.client.core.ui.chat.circle.GroupDeleter;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

public class ChatItemClickListener implements View.OnClickListener {

    public final ChatActivity activity;
    public final ChatGroupMessageEntry item;

    public ChatItemClickListener(final ChatActivity activity, final ChatGroupMessageEntry item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        GroupDeleter groupHandler = new GroupDeleter();
        long groupId = 0;
        long groupOwnerId = 0;
        // Parsing stops at the first failure: groupId "abc" leaves both ids at 0, while groupId
        // "42" with a non-numeric owner gives 42 and 0.
        try {
            groupId = Long.parseLong(item.group.groupId);
            groupOwnerId = Long.parseLong(item.group.groupOwnerId);
        } catch (NumberFormatException e) {
            // ids that are not numeric are treated as 0
        }

        // GroupDeleter is skipped only when both ids are 0, and the local deletions below run in
        // every case.
        if (0 != groupId || 0 != groupOwnerId) {
            groupHandler.delete(activity, item.group.groupType, groupId, groupOwnerId);
        }

        ChatActivity.accessDeleteChatGroupMessages(activity, item.group.id);
        ChatGroupMessageTable.deleteAllMessagesInGroup(item.group.id, activity);
        ChatGroupDao.updateGroupFlag(activity, item.group.id, -1,
                "data7");
        //deleted file record at the same time
        if (2 == item.group.groupType) {
            // Album records are matched by the parsed group id, so a non-numeric id looks them up
            // with 0.
            AlbumDataTableOperation.removeAlbumRecordByMsgId(groupId, activity);
        }
        // update ui
        ChatActivity.accessSendRefreshMessage(activity);
        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, activity);
        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateFriendsUnreadMsg, activity);
    }
}
