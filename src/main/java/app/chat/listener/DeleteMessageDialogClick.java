/*
 * Handles the delete option of a message dialog, and chatActivity.chatMode decides how much is
 * removed. Modes 9 and 10 delete the row by id and the message's local files. Other modes go
 * through showMessage, the row-and-photo delete and the file sync stop. Either way
 * dispatchMessageJ runs, pageSize2 drops by one and message 11 goes to uiHandler.
 */
package app.chat.listener;

import android.content.DialogInterface;

import app.chat.sync.ChatFileSync;
import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * OnClick handler for DeleteMessageDialog
 */
public class DeleteMessageDialogClick implements DialogInterface.OnClickListener {

    public final ChatListViewActivity chatActivity;
    public final ChatGroupMessage message;

    public DeleteMessageDialogClick(ChatListViewActivity chatActivity, ChatGroupMessage message) {
        this.chatActivity = chatActivity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                if (9 == chatActivity.chatMode || 10 == chatActivity.chatMode) {
                    ChatGroupMessageTable.deleteMessageById(message.id, chatActivity);
                    // For type 102 this removes the file named by the message text and its
                    // fcompress copy, plus the encrypttmp copy for own messages.
                    MessageFileCleaner.deleteMessageFiles(message, chatActivity);
                } else {
                    ChatListViewActivity.showMessage(chatActivity, message);
                    // 删除消息
                    ChatGroupMessageTable.deleteMessageAndPhotoById(message, chatActivity);
                    if (10 != message.isDeleteFromRemote && 11 != message.isDeleteFromRemote) {
                        // kexinId is parsed as a long, so a non-numeric id throws
                        // NumberFormatException; sync is left running when isDeleteFromRemote is
                        // 10 or 11.
                        ChatFileSync.stopFileSync(Long.valueOf(message.kexinId), Long.valueOf(message.jucoreMsgId));
                    }
                }
                ChatListViewActivity.dispatchMessageJ(chatActivity, message);
                chatActivity.pageSize2--;
                chatActivity.uiHandler.sendEmptyMessage(11);
                break;
            }
        }
    }
}
