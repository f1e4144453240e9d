package app.core.main.ui.chat.list;

import app.chat.listener.ChatActivityHandler;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

/**
 * The chat list's handler: ChatActivityHandler under the name the chat list screen uses.
 */
public class ChatHandler extends ChatActivityHandler {
	public ChatHandler(ChatActivity activity) {
		super(activity);
	}
}
