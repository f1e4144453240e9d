/*
 * Reports received messages to ChatFileSync and clears their received flag in storage. Only
 * messages whose flag is 1 or 2 are handled. The flag is then reset to 0 in the database, so a
 * later run skips them. Each element must be a ChatGroupMessage with a numeric kexinId.
 */
package app.chat.listener;

import java.util.List;

import app.telvivex.db.ChatGroupMessageTable;
import app.chat.sync.ChatFileSync;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

public class ReceivedFlagUpdater implements Runnable {

    public final ChatActivity activity;
    public final List messages;

    public ReceivedFlagUpdater(final ChatActivity activity, final List messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public void run() {
        for (Object item : messages) {
            ChatGroupMessage message = (ChatGroupMessage) item;

            if (1 == message.receiverReceivedFlag || 2 == message.receiverReceivedFlag) {
                // Types 2, 3, 4, 5, 18, 60 and 61 go through syncMessageByType, and any other type
                // through syncMessage. For example, type 2 with flag 1 uses syncMessageByType.
                if (2 != message.messageType && 5 != message.messageType &&
                        4 != message.messageType && 60 != message.messageType && 61 != message.messageType &&
                        3 != message.messageType && 18 != message.messageType) {
                    ChatFileSync.syncMessage(message.jucoreMsgId, Long.parseLong(message.kexinId));
                } else {
                    ChatFileSync.syncMessageByType(message.jucoreMsgId, Long.parseLong(message.kexinId));
                }
                // Only the stored row, found by message id, is reset; the message object in the
                // list keeps its old flag.
                ChatGroupMessageTable.setLongFieldByMsgId(activity, message.id, 0L, "receiverReceivedFlag");
            }
        }
    }
}
