/*
 * Deletes one conversation when clicked: it asks a GroupDeleter to remove the group when either
 * parsed id is non-zero, then drops the group and its messages locally, sets the group's data7
 * field to -1, removes album records for group types 0 and 2, refreshes the fragment and
 * broadcasts bottom-count and unread-message updates.
 */
package app.chat.listener;

import android.view.View;

import app.broadcast.BroadcastActions;
import app.chat.ChatGroupMessageEntry;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.client.core.ui.chat.circle.GroupDeleter;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;

/**
 * Click listener that deletes a chat conversation and its stored data.
 */
public class GroupClickListener implements View.OnClickListener {

    public final ChatFragment fragment;
    public final ChatGroupMessageEntry item;

    public GroupClickListener(ChatFragment fragment, ChatGroupMessageEntry item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        GroupDeleter groupDeleter = new GroupDeleter();
        long targetId = 0;
        long targetOwnId = 0;
        // Both ids start at 0; a failed parse leaves the remaining ones 0. E.g. groupId "12" and
        // an unparsable owner id give 12 and 0, while an unparsable or null groupId leaves both 0
        // without reading the owner id.
        try {
            targetId = Long.parseLong(item.group.groupId);
            targetOwnId = Long.parseLong(item.group.groupOwnerId);
        } catch (NumberFormatException e) {
            // swallow
        }
        // With both ids 0 the remote deletion is skipped, but local deletion below still runs.
        if (0 != targetId || 0 != targetOwnId) {
            groupDeleter.deleteGroup(fragment.getActivity(), item.group.groupType, targetId, targetOwnId);
        }
        ChatFragment.deleteGroupOf(fragment, item.group.id);
        ChatGroupMessageTable.deleteAllMessagesInGroup(item.group.id, fragment.getActivity());

        ChatGroupDao.updateGroupFlag(fragment.getActivity(), item.group.id, -1, "data7");
        // delete the album record
        if (2 == item.group.groupType || item.group.groupType == 0) {
            // Uses targetId, which is 0 when the group id did not parse.
            AlbumDataTableOperation.removeAlbumRecordByMsgId(targetId, fragment.getActivity());
        }
        // Refresh and broadcasts come after all deletes, so the views read the data already
        // removed.
        ChatFragment.sendRefreshMessageOf(fragment);
        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, fragment.getActivity());
        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateFriendsUnreadMsg, fragment.getActivity());
    }
}
