/*
 * Permission callback that keeps one chat message and, on completion, hands it to the chat list
 * activity to show; the flagged variant does nothing.
 */
package app.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Result callback that passes a message back to the chat list once complete.
 */
public class MessageResendConfirmListener implements PermissionHelper.ResultCallback {

    public final ChatListViewActivity activity;
    public final ChatGroupMessage message;

    public MessageResendConfirmListener(ChatListViewActivity activity, ChatGroupMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result argument is not inspected, so the message is shown whatever the result holds.
        ChatListViewActivity.showGroupMessage(activity, message);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
        // Not used
    }
}
