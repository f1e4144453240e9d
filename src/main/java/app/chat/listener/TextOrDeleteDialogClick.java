/*
 * A copy-or-delete handler for a text message dialog that branches first on chat mode, then on the
 * chosen option. Option 0 copies the text in every mode. Option 1 in modes 9 and 10 removes the
 * row by id. In other modes it runs dispatchMessageB and then removes the row with its photo,
 * leaving file sync alone. Both deletes end by lowering pageSize2 and posting message 11.
 */
package app.chat.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * OnClick handler for TextOrDeleteDialog
 */
public class TextOrDeleteDialogClick implements DialogInterface.OnClickListener {

    public final ChatListViewActivity chatActivity;
    public final String text;
    public final ChatGroupMessage message;

    public TextOrDeleteDialogClick(ChatListViewActivity chatActivity, String text, ChatGroupMessage message) {
        this.chatActivity = chatActivity;
        this.text = text;
        this.message = message;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {

        // chatMode is read at click time, so the delete follows the mode the activity is in when
        // the option is tapped.
        if (9 == chatActivity.chatMode || 10 == chatActivity.chatMode) {
            switch (which) {
                case 0: {
                    ClipboardManager manager = (ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);// Get system service
                    // clipboard
                    manager.setText(text);// Text to be copied

                    break;
                }
                case 1: {
                    ChatGroupMessageTable.deleteMessageById(message.id, chatActivity);
                    chatActivity.pageSize2--;
                    chatActivity.uiHandler.sendEmptyMessage(11);
                    break;
                }

            }
        } else {
            switch (which) {
                case 0:
                    ClipboardManager manager = (ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);// Get system service
                    // clipboard
                    manager.setText(text);// Text to be copied
                    break;
                case 1:
                    // This runs before the database delete, in the same order as
                    // ConfirmDeleteDialogClick.
                    ChatListViewActivity.dispatchMessageB(chatActivity, message);

                    // Delete message from the database
                    ChatGroupMessageTable.deleteMessageAndPhotoById(message, chatActivity);

                    chatActivity.pageSize2--;
                    chatActivity.uiHandler.sendEmptyMessage(11);
                    break;
            }
        }


	}

}
