/*
 * Confirms an apply-save request from the dialog that MessageOptionsDialogClick builds. A click
 * passes the message's kexinId, parsed as a long, and its message and file object ids to
 * ChatFileSync as status 18. It then writes 10 into the row's data5 column.
 */
package app.chat.listener;

import android.view.View;

import app.chat.sync.ChatFileSync;
import app.telvivex.db.ChatGroupMessageTable;

/**
 * OnClick handler that confirms the apply-save request of a message's file
 */
public class ApplySaveConfirmClick implements View.OnClickListener {

    public final MessageOptionsDialogClick holder;

    public ApplySaveConfirmClick(MessageOptionsDialogClick holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ChatFileSync.updateFileStatus(Long.parseLong(holder.message.kexinId), holder.message.jucoreMsgId, 18, holder.message.fileObjectId);
        ChatGroupMessageTable.setLongFieldByMsgId(holder.chatActivity, holder.message.id, 10, "data5");
    }
}
