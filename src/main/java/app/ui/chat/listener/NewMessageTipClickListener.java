package app.ui.chat.listener;

import app.chat.listener.UnreadMsgClickListener;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * UnreadMsgClickListener (opens the unread messages of the chat) under the name the new-message
 * tip uses.
 */
public class NewMessageTipClickListener extends UnreadMsgClickListener {

	public NewMessageTipClickListener(ChatListViewActivity activity) {
		super(activity);
	}
}
