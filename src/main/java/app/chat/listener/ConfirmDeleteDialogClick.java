/*
 * Deletes a message when the first option of its dialog is chosen. dispatchMessageB runs before
 * the row and photo are removed, and dispatchMessageK runs after. Then pageSize2 drops by one and
 * message 11 is posted to the activity's uiHandler.
 */
package app.chat.listener;

import android.content.DialogInterface;

import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * OnClick handler for ConfirmDeleteDialog
 */
public class ConfirmDeleteDialogClick implements DialogInterface.OnClickListener {

    public final ChatListViewActivity chatActivity;
    public final ChatGroupMessage message;

    public ConfirmDeleteDialogClick(ChatListViewActivity chatActivity, ChatGroupMessage message) {
        this.chatActivity = chatActivity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only option 0 acts; any other index does nothing.
        switch (which) {
            case 0:
                ChatListViewActivity.dispatchMessageB(chatActivity, message);

                // Delete message from the database
                ChatGroupMessageTable.deleteMessageAndPhotoById(message, chatActivity);
                ChatListViewActivity.dispatchMessageK(chatActivity, message);

                chatActivity.pageSize2--;
                chatActivity.uiHandler.sendEmptyMessage(11);
                break;
        }
    }
}
