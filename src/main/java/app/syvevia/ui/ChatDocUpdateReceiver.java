/*
 * Listens for save-result broadcasts and refreshes the chat document screen it was built with, but
 * only when the broadcast's msgId is that screen's message id.
 */
package app.syvevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.util.Logger;

import ws.cysano.im.ui.private_document.ChatSyveViaInfoActivity;

/**
 * 收到对方更新的处理
 */
public class ChatDocUpdateReceiver extends BroadcastReceiver
{
    public final ChatSyveViaInfoActivity activity;

    public ChatDocUpdateReceiver(ChatSyveViaInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        if (BroadcastActions.actionApplySaveResult.equals(intent.getAction()))
        {
            Logger.info("ChatSyveViaInfoActivity", "收到对方更新消息");
            // A broadcast without msgId yields -1, which is then compared with jucoreMsgId like
            // any other id.
            long msgId = intent.getExtras().getLong("msgId", -1);
            if (msgId == activity.chatMessage.jucoreMsgId)
            {
                ChatSyveViaInfoActivity.triggerRefreshRequestState(activity);
            }
        }
    }
}
