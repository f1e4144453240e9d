/*
 * Permission callback that keeps one chat entry and, on completion, runs the fragment's group call
 * for that entry; the flagged variant does nothing.
 */
package app.chat.listener;

import app.chat.ChatGroupMessageEntry;
import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;

/**
 * Result callback for the group action on an entry in ChatFragment.
 */
public class FragmentGroupConfirmListener implements PermissionHelper.ResultCallback {

    public final ChatFragment fragment;
    /**
     * Captured when the callback is created, so the later call uses this entry even if the list
     * has changed since.
     */
    public final ChatGroupMessageEntry item;

    public FragmentGroupConfirmListener(ChatFragment fragment, ChatGroupMessageEntry item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result argument is not inspected.
        ChatFragment.callGroupOf(fragment, item);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
        // Not used
    }
}
