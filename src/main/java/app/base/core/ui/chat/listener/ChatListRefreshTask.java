package app.base.core.ui.chat.listener;

import app.chat.listener.ChatListRefreshTask2;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * The chat list's periodic refresh, ChatListRefreshTask2, under the name one part of the screen
 * uses for it.
 */
public class ChatListRefreshTask extends ChatListRefreshTask2 {

	public ChatListRefreshTask(ChatListViewActivity activity) {
		super(activity);
	}
}
