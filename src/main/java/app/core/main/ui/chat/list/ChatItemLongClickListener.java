package app.core.main.ui.chat.list;

import app.chat.listener.ChatActivityItemLongClickListener;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

/**
 * Long press on a chat row (opens its dialog 1, 2 or 3): ChatActivityItemLongClickListener
 * under the name the chat list uses.
 */
public class ChatItemLongClickListener extends ChatActivityItemLongClickListener {
	public ChatItemLongClickListener(ChatActivity activity) {
		super(activity);
	}
}
