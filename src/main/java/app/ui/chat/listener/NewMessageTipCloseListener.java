package app.ui.chat.listener;

import app.chat.listener.ChatListHideListener;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * ChatListHideListener (hides the new-message tip and clears its shown flag) under the name the
 * tip's close icon uses.
 */
public class NewMessageTipCloseListener extends ChatListHideListener {

	public NewMessageTipCloseListener(ChatListViewActivity activity) {
		super(activity);
	}
}
