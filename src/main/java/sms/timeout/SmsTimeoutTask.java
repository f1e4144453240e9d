/*
 * TimerTask that ends the wait for the send result of one outgoing message. pendingMsgIds is
 * shared with SmsStatusHandler: the result handler ignores ids this task has removed, and this
 * task skips ids removed by results 0 or 2. On timeout the stored message's read flag is set to 0,
 * and a broadcast carries the msgId under jucoreMsgId.
 */
package sms.timeout;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.TimerTask;

import app.telvivex.db.ChatGroupMessageTable;
import app.util.Logger;

import app.broadcast.BroadcastActions;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class SmsTimeoutTask extends TimerTask {
    public long msgId;
    public Context context;


    /**
     * Static and shared by every task instance and by SmsStatusHandler.
     */
    public static HashSet<Long> pendingMsgIds = new HashSet<Long>();

    public SmsTimeoutTask(long msgId, Context context) {
        this.msgId = msgId;
        this.context = context;
    }

    @Override
    public void run() {
        Logger.info("BriveToSmsTimeoutTimeTask", "BriveToSmsTimeoutTimeTask run() msgId = " + msgId);

        // Ids of 0 or less, and ids no longer pending, are ignored.
        if (msgId > 0 && pendingMsgIds.contains(this.msgId)) {
            pendingMsgIds.remove(this.msgId);
            ChatGroupMessage message = ChatGroupMessageTable.getSenderMessageByMsgId(context, msgId);
            if (message == null) {
                return;
            }
            // 102: MMS message
            if (102 == message.messageType) {
                // MMS uses the strict setter; both paths write flag 0.
                ChatGroupMessageTable.setReadFlagByMsgIdStrict(context, msgId, 0);
            } else {
                ChatGroupMessageTable.setReadFlagByMsgId(context, msgId, 0);
            }

            // Sent only when the stored message was found.
            Bundle bundle = new Bundle();
            bundle.putLong("jucoreMsgId", msgId);
            BroadcastActions.sendBroadcastWithBundle(BroadcastActions.actionUpdateBriveToSendStatus, context, bundle);
        }
    }

}
