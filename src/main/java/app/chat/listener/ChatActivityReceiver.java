/*
 * Turns app broadcasts into ChatActivity updates. Message, secretary, friend-deletion,
 * circle-deletion and SMS actions all end in a refresh request. Deactivation stores a value and
 * disables the write buttons. Connection, guide-view and guide-click actions update the status,
 * switch to the list, or press the write button.
 */
package app.chat.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.broadcast.BroadcastActions;
import app.core.FileLog;
import app.im.client.core.event.EventActions;
import app.util.Logger;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

public class ChatActivityReceiver extends BroadcastReceiver {

    public final ChatActivity activity;

    public ChatActivityReceiver(final ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch compares against the constant first, so an intent with a null action matches
        // no branch and is ignored.
        if (BroadcastActions.actionUpdateMsg.equals(intent.getAction()) || "action_update_secretary".equals(intent.getAction())) {
            ChatActivity.accessSendRefreshMessage(activity);
        } else if (BroadcastActions.actionUpdateFriendsData.equals(intent.getAction())) {
            FileLog.log("ChatActivity  recevice  UPDATE_FRIENDS_DATA BroadcastReceiver", new Object[0]);
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A friends update refreshes only when the extras carry isDelete as true;
                // Bundle.getBoolean gives false when the key is absent.
                if (bundle.getBoolean("isDelete")) {
                    ChatActivity.accessSendRefreshMessage(activity);
                }
            }
        } else if (BroadcastActions.actionBeDeactivated.equals(intent.getAction())) {
            Logger.info("MessageActivity", "---------------------be deactivate---------------");
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // The long stored under "userId" is handed to setTimeMillis, and Bundle.getLong
                // yields 0 when that key is missing.
                ChatActivity.setTimeMillis(activity, bundle.getLong("userId"));
            }
            // The write buttons are disabled even when the broadcast carries no extras.
            ChatActivity.accessDisableWriteButtons(activity);
        } else if (BroadcastActions.actionDeleteCircle.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                bundle.getLong("circleId");
                // The refresh happens only when the extras are present.
                ChatActivity.accessSendRefreshMessage(activity);
            }
        } else if (BroadcastActions.actionChatNormalSmsReceived.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            bundle.getLong("id");
            ChatActivity.accessSendRefreshMessage(activity);
        } else if (BroadcastActions.actionConnectState.equals(intent.getAction())) {
            // Shows the current connection status, as handler codes 100000 and 555819300 do.
            ChatActivity.accessUpdateConnectionStatus(activity, ChatActivity.accessGetConnectionStatus(activity));
        } else if ("action_guide_page_chat_view_change".equals(intent.getAction())) {
            ChatActivity.accessShowGuideOrList(activity, false);
        } else if (EventActions.actionGuideClick.equals(intent.getAction())) {
            // The simulated press is skipped while the write button has not been created.
            if (ChatActivity.getWriteBtn(activity) != null) {
                ChatActivity.getWriteBtn(activity).performClick();
            }
        }
    }
}
