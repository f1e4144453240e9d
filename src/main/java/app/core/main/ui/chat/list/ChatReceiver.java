package app.core.main.ui.chat.list;

import app.chat.listener.ChatActivityReceiver;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

/**
 * The chat list's broadcast receiver: ChatActivityReceiver under the name the chat list uses.
 */
public class ChatReceiver extends ChatActivityReceiver {
	public ChatReceiver(ChatActivity activity) {
		super(activity);
	}
}
