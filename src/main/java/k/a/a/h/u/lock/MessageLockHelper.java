package k.a.a.h.u.lock;

import android.content.Context;

import app.telvivex.db.ChatGroupMessageTable;
import app.chat.emoticon.DateUtils2;

import ws.cysano.im.model.messages.ChatGroupMessage;

public class MessageLockHelper {
    /**
     * Stamps the lock start time in memory and in the table, keyed by jucoreMsgId and kexinId.
     * Exceptions are swallowed.
     */
    public static void updateLockState(long chatGroupMessageId, long jucoreMsgId, String kexinId, ChatGroupMessage chatGroupMessage, Context context) {
        try {
            chatGroupMessage.lockBeginTime = DateUtils2.currentUnixSeconds();
            ChatGroupMessageTable.setLockBeginTimeByKexin(context, jucoreMsgId, DateUtils2.currentUnixSeconds(), kexinId);
        } catch (Exception e) {}
    }

    public static void lockIfNeeded(ChatGroupMessage msg, Context context) {
        if (msg == null) return;

        // Only incoming messages (isSelf 0) with isReadedFlag -2 and one of the listed types start
        // the lock timer.
        if (msg.isSelf == 0 && msg.isReadedFlag == -2) {
            if ((5 == msg.messageType) || (2 == msg.messageType) ||
                (3 == msg.messageType) || (4 == msg.messageType) ||
                (60 == msg.messageType) || (61 == msg.messageType) ||
            		(18 == msg.messageType)) {
                updateLockState(msg.id, msg.jucoreMsgId, msg.kexinId, msg, context);
            }
        }
    }
}
