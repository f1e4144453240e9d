/*
 * Handles a text message's dialog: option 0 copies the text to the clipboard and option 1 deletes
 * the message. In chat modes 9 and 10 the delete only removes the row by id. In other modes it
 * calls showMessage, removes the row and photo, and stops file sync. Either delete then lowers
 * pageSize2 by one and posts message 11 to uiHandler.
 */
package app.chat.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import app.chat.sync.ChatFileSync;
import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * OnClick handler for TextMessageDialog
 */
public class TextMessageDialogClick implements DialogInterface.OnClickListener {

    public final ChatListViewActivity chatActivity;
    public final String text;
    public final ChatGroupMessage message;

    public TextMessageDialogClick(ChatListViewActivity chatActivity, String text, ChatGroupMessage message) {
        this.chatActivity = chatActivity;
        this.text = text;
        this.message = message;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // android.text.ClipboardManager.setText replaces the clipboard content with the
                // plain text given at construction.
                ClipboardManager manager = (ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);// Get system service
                                                                                                            // clipboard
                manager.setText(text);// Text to be copied
                break;
            case 1: {
                if (9 == chatActivity.chatMode || 10 == chatActivity.chatMode) {
                    ChatGroupMessageTable.deleteMessageById(message.id, chatActivity);
                } else {
                    ChatListViewActivity.showMessage(chatActivity, message);
                    // 删除消息
                    ChatGroupMessageTable.deleteMessageAndPhotoById(message, chatActivity);
                    // The sync stop is skipped when isDeleteFromRemote is 10 or 11, and kexinId
                    // must parse as a long or NumberFormatException is thrown.
                    if (10 != message.isDeleteFromRemote && 11 != message.isDeleteFromRemote) {
                        ChatFileSync.stopFileSync(Long.valueOf(message.kexinId), Long.valueOf(message.jucoreMsgId));
                    }
                }
                chatActivity.pageSize2--;
                chatActivity.uiHandler.sendEmptyMessage(11);
                break;
            }
        }
	}
}
