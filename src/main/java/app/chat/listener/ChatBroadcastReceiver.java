/*
 * Routes app broadcasts to the chat fragment held at construction, matching each intent's action
 * against a fixed chain of actions. Most branches ask the fragment to refresh its list; others
 * log, record an id and disable composing, recompute the connection mode, hide the guide, or click
 * the write button. An intent whose action matches no test is ignored.
 */
package app.chat.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.broadcast.BroadcastActions;
import app.core.FileLog;
import app.core.account.AccountConstants;
import app.util.Logger;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;

/**
 * BroadcastReceiver for ChatFragment.
 */
public class ChatBroadcastReceiver extends BroadcastReceiver {

    public final ChatFragment fragment;

    public ChatBroadcastReceiver(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A message update and the secretary update take the same path, an unconditional refresh.
        if (BroadcastActions.actionUpdateMsg.equals(intent.getAction()) ||
                "action_update_secretary".equals(intent.getAction())) {
            ChatFragment.requestRefreshOf(fragment);
        } else if (BroadcastActions.actionUpdateFriendsData.equals(intent.getAction())) {
            FileLog.log("ChatActivity  recevice  UPDATE_FRIENDS_DATA BroadcastReceiver");
            Bundle bundle = intent.getExtras();
            // Bundle.getBoolean gives false for a missing key, so only extras carrying isDelete
            // true refresh; other friend-data updates end after the log line.
            if (bundle != null && bundle.getBoolean("isDelete")) {
                ChatFragment.requestRefreshOf(fragment);
            }
        } else if (BroadcastActions.actionBeDeactivated.equals(intent.getAction())) {
            Logger.info("ChatFragment", "---------------------be deactivate---------------");
            if (intent.getExtras() != null) {
                // getLong gives 0 when userId is absent, so the id is still set, to 0, whenever
                // extras exist; composing is disabled even without extras.
                ChatFragment.setSearchMsgId(fragment, intent.getExtras().getLong("userId"));
            }
            ChatFragment.disableComposeOf(fragment);
        } else if (BroadcastActions.actionDeleteCircle.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bundle.getLong("circleId");
                ChatFragment.requestRefreshOf(fragment);
            }
        } else if (BroadcastActions.actionChatNormalSmsReceived.equals(intent.getAction())) {
            intent.getExtras().getLong("id");
            ChatFragment.requestRefreshOf(fragment);
        } else if (BroadcastActions.actionConnectState.equals(intent.getAction())) {
            // The mode is recomputed from the fragment's own state, not read from the intent.
            ChatFragment.onConnectionStateOf(fragment, ChatFragment.computeModeOf(fragment));
        } else if ("action_guide_page_chat_view_change".equals(intent.getAction())) {
            ChatFragment.setGuideVisibleOf(fragment, false);
        } else if (AccountConstants.actionClickInfoButton.equals(intent.getAction())
                && ChatFragment.getWriteButtonOf(fragment) != null) {
            // The null test in the condition means a missing write button makes this action a
            // no-op.
            ChatFragment.getWriteButtonOf(fragment).performClick();
        }
    }
}
