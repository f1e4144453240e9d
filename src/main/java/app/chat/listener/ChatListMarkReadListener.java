/*
 * Permission callback for the chat list mark-read action: completion runs the activity's mark-read
 * step and ignores the flagged variant.
 */
package app.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Result callback for the "mark read" action in chat list.
 */
public class ChatListMarkReadListener implements PermissionHelper.ResultCallback {

    public final ChatListViewActivity activity;

    public ChatListMarkReadListener(ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result argument is not inspected, so the mark-read step runs whatever the result
        // holds.
        ChatListViewActivity.onMarkReadConfirmed(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
        // Not used
    }
}
