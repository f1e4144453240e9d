/*
 * Walks a clone of the chat list's messages and, for each message not sent by this user, reports
 * received status or fixes a read flag. Messages of types 0, 2, 3, 4, 5, 6, 17, 18, 60 or 61 whose
 * receiverReceivedFlag is 1 or 2 are reported through the file or plain sync call, then have that
 * flag reset to 0 in the table. Types 11, 106 and system types with isReadedFlag -2 get their read
 * flag set to -1.
 */
package app.chat.listener;

import app.chat.ChatGroupMessageList;
import app.telvivex.db.ChatGroupMessageTable;
import app.chat.sync.ChatFileSync;
import app.chat.type.MessageTypes;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Runnable that syncs unread message status to the receiver.
 */
public class ChatListSyncRunnable implements Runnable {

    public final ChatListViewActivity activity;

    public ChatListSyncRunnable(ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null message list makes the run a no-op.
        if (ChatListViewActivity.getMessageList(activity) != null) {
            // The loop runs over the result of clone() rather than over the list returned by
            // getMessageList itself.
            ChatGroupMessageList tempList = (ChatGroupMessageList) ChatListViewActivity.getMessageList(activity).clone();
            for (ChatGroupMessage groupMessage : tempList) {
                // isSelf 0 selects received messages; own messages are skipped entirely.
                if (0 == groupMessage.isSelf) { //receiver syncData
                    if (0 == groupMessage.messageType || 2 == groupMessage.messageType ||
                            3 == groupMessage.messageType || 4 == groupMessage.messageType ||
                            5 == groupMessage.messageType || 18 == groupMessage.messageType ||
                            60 == groupMessage.messageType
                            || 17 == groupMessage.messageType
                            || 61 == groupMessage.messageType || 6 == groupMessage.messageType) {
                        // Flags other than 1 or 2, such as 0 after an earlier reset, skip the
                        // message, so a message is reported once per set flag.
                        if (groupMessage.receiverReceivedFlag == 1 || groupMessage.receiverReceivedFlag == 2) {
                            // Of the listed types, 0, 6 and 17 take the plain sync call and the
                            // rest the file call; e.g. type 17 with flag 2 goes to markSynced,
                            // type 3 with flag 1 to markSyncedFile.
                            if (2 == groupMessage.messageType ||
                                    5 == groupMessage.messageType || 4 == groupMessage.messageType ||
                                    60 == groupMessage.messageType
                                    || 61 == groupMessage.messageType
                                    || 3 == groupMessage.messageType || 18 == groupMessage.messageType) {
                                // Long.parseLong throws NumberFormatException for a kexinId that
                                // is not a decimal number; it is not caught here, so the pass
                                // stops at that message.
                                ChatFileSync.markSyncedFile(groupMessage.jucoreMsgId, Long.parseLong(groupMessage.kexinId));//mark synced when 'received' flag matched
                            } else {
                                ChatFileSync.markSynced(groupMessage.jucoreMsgId, Long.parseLong(groupMessage.kexinId));
                            }
                            // The reset follows the sync call, so a sync call that throws leaves
                            // the flag set in the table.
                            ChatGroupMessageTable.setLongFieldByMsgId(activity, groupMessage.id, 0L,
                                    "receiverReceivedFlag");//reset
                        }
                    } else if (11 == groupMessage.messageType ||
                            106 == groupMessage.messageType ||
                            MessageTypes.isSystemType(groupMessage.messageType)) {
                        if (groupMessage.isReadedFlag == -2) {
                            // Only -2 is rewritten, to -1; any other read flag is left as stored.
                            ChatGroupMessageTable.setReadFlagForMessage(activity, groupMessage.jucoreMsgId, -1, groupMessage);
                        }
                    }
                }
            }
        }

    }
}
