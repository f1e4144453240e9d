package app.core.main.ui.chat.list;

import app.chat.ChatGroupMessageEntry;
import app.chat.listener.ChatGroupActionListener;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

/**
 * The call/delete menu of a friend or private number row (dialog 3): ChatGroupActionListener
 * under the name the chat list uses.
 */
public class VirtualNumberDialogListener extends ChatGroupActionListener {
	public VirtualNumberDialogListener(ChatActivity activity, ChatGroupMessageEntry item, String text) {
		super(activity, item, text);
	}
}
