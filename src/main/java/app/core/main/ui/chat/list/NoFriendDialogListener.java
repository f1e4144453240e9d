package app.core.main.ui.chat.list;

import app.chat.listener.ChatActivityClickListener;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

/**
 * OK of the no-friends notice after a photo: nothing beyond closing the dialog
 * (ChatActivityClickListener).
 */
public class NoFriendDialogListener extends ChatActivityClickListener {
	public NoFriendDialogListener(ChatActivity activity) {
		super(activity);
	}
}
