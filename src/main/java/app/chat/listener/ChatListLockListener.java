/*
 * Permission callback for the chat list lock action: completion runs the activity's lock step and
 * ignores the flagged variant.
 */
package app.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Result callback for the lock action in chat list.
 */
public class ChatListLockListener implements PermissionHelper.ResultCallback {

    public final ChatListViewActivity activity;

    public ChatListLockListener(ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result argument is not inspected, so the lock step runs whatever the result holds.
        ChatListViewActivity.onLockConfirmed(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
        // Not used
    }
}
