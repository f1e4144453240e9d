package app.im.base.ui.chat.listener;

import app.chat.listener.ChatListSearchWatcher;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * The chat input's watcher (send button state, draft timer, search): ChatListSearchWatcher under
 * the name the chat screen uses.
 */
public class ChatInputWatcher extends ChatListSearchWatcher {
	public ChatInputWatcher(ChatListViewActivity activity) {
		super(activity);
	}
}
