/*
 * Reports received status for a given list of messages on the thread that runs it. Each message
 * with receiverReceivedFlag 1 or 2 goes through the file sync call for types 2, 3, 4, 5, 18, 60
 * and 61, or the plain sync call for any other type, and then has that flag reset to 0 in the
 * table.
 */
package app.chat.listener;

import java.util.List;

import app.telvivex.db.ChatGroupMessageTable;
import app.chat.sync.ChatFileSync;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;

/**
 * Runnable that syncs unread message status to the receiver.
 */
public class FragmentMessageSyncRunnable implements Runnable {

    public final ChatFragment fragment;
    /**
     * A raw List; each element must be a ChatGroupMessage or the loop's cast throws
     * ClassCastException.
     */
    public final List messages;

    public FragmentMessageSyncRunnable(ChatFragment fragment, List messages) {
        this.fragment = fragment;
        this.messages = messages;
    }

    @Override
    public void run() {
        for (ChatGroupMessage groupMessage : (java.util.List<ChatGroupMessage>) messages) {
            //receiver syncData
            if (groupMessage.receiverReceivedFlag == 1 || groupMessage.receiverReceivedFlag == 2) {
                if (2 == groupMessage.messageType ||
                        5 == groupMessage.messageType || 4 == groupMessage.messageType ||
                        60 == groupMessage.messageType || 61 == groupMessage.messageType
                        || 3 == groupMessage.messageType || 18 == groupMessage.messageType) {
                    // A kexinId that is not a decimal number makes parseLong throw, ending the run
                    // at that message.
                    ChatFileSync.markSyncedFile(groupMessage.jucoreMsgId, Long.parseLong(groupMessage.kexinId));
                } else {
                    ChatFileSync.markSynced(groupMessage.jucoreMsgId, Long.parseLong(groupMessage.kexinId));
                }
                // The reset follows the sync call, so a failed sync leaves the flag set.
                ChatGroupMessageTable.setLongFieldByMsgId(fragment.getActivity(), groupMessage.id, 0L,
                        "receiverReceivedFlag");//reset
            }
        }
    }
}
