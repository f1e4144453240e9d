/*
 * Permission callback for the chat list delete action: completion runs the activity's delete step
 * and ignores the flagged variant.
 */
package app.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Result callback for the delete action in chat list.
 */
public class ChatListDeleteListener implements PermissionHelper.ResultCallback {

    public final ChatListViewActivity activity;

    public ChatListDeleteListener(ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result argument is not inspected, so the delete step runs whatever the result holds.
        ChatListViewActivity.onDeleteConfirmed(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
        // Not used
    }
}
