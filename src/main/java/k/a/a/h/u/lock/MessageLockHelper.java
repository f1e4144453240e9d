/*
 * Starts and later ends the countdown of a received locked message. lockIfNeeded filters by
 * sender, read flag and message type. updateLockState stamps the lock start in memory and in the
 * message table, then calls endLockWhenTimeIsUp, which schedules the removal on the main thread.
 * The scheduled runnable holds the message and context until it fires.
 */
package k.a.a.h.u.lock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.telvivex.db.ChatGroupMessageTable;
import app.chat.emoticon.DateUtils2;
import app.chat.sync.ChatFileSync;
import app.util.StringUtil;
import chat.group.messages.GroupMessageHelper;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class MessageLockHelper {
    /**
     * Any exception is swallowed, including a table write failure or a non-numeric lockTime thrown
     * from endLockWhenTimeIsUp. Steps after the failing one are skipped, so no timer is scheduled.
     */
    public static void updateLockState(long chatGroupMessageId, long jucoreMsgId, String kexinId, ChatGroupMessage chatGroupMessage, Context context) {
        try {
            chatGroupMessage.lockBeginTime = DateUtils2.currentUnixSeconds();
            ChatGroupMessageTable.setLockBeginTimeByKexin(context, jucoreMsgId, DateUtils2.currentUnixSeconds(), kexinId);
            endLockWhenTimeIsUp(chatGroupMessage, context);
        } catch (Exception e) {}
    }

    /**
     * A timed message (lock level 1) ends lockTime minutes after its lock began (now): the sender
     * recalls it from the other side, the receiver removes it and tells the sender so (an open chat
     * then reloads).
     */
    public static void endLockWhenTimeIsUp(final ChatGroupMessage msg, final Context context) {
        if (msg.lockLevel != 1 || StringUtil.isEmpty(msg.lockTime)) return;
        // The delay is lockTime minutes in milliseconds: lockTime "5" gives 5 * 60 * 1000 = 300000
        // ms. Posting to the main looper runs the runnable on the UI thread, whatever thread
        // called.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (msg.isSelf == 1) {
                    ChatFileSync.deleteRemoteInChat(Long.valueOf(msg.kexinId), msg.jucoreMsgId, 0);
                } else {
                    GroupMessageHelper.removeGroupMessage(msg, context);
                    if (context instanceof ChatListViewActivity) {
                        ((ChatListViewActivity) context).uiHandler.sendEmptyMessage(11);
                    }
                }
            }
        }, Long.parseLong(msg.lockTime) * 60 * 1000);
    }

    public static void lockIfNeeded(ChatGroupMessage msg, Context context) {
        if (msg == null) return;

        // Only received messages (isSelf 0) whose isReadedFlag is -2 and whose type is in the
        // listed set start the lock.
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
