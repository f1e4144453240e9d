package ws.cysano.im.ui.chat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Keeps an open chat current while it is started: changed messages (actionUpdateMsg) reload the
 * list; changed friend data (actionUpdateFriendsData) renews the title.
 */
public class ChatListViewActivityBroadcastReceiver extends BroadcastReceiver {
	public final ChatListViewActivity activity;

	public ChatListViewActivityBroadcastReceiver(ChatListViewActivity activity) {
		this.activity = activity;
	}

	/** Starts listening; the chat unregisters this receiver when it stops. */
	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.actionUpdateMsg);
		filter.addAction(BroadcastActions.actionUpdateFriendsData);
		activity.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BroadcastActions.actionUpdateMsg.equals(action)) {
			activity.refreshChatList();
		} else if (BroadcastActions.actionUpdateFriendsData.equals(action)) {
			activity.updateTitleBar();
		}
	}
}
