package app.core.main.ui.chat.list;

import app.chat.ChatGroupMessageEntry;
import app.chat.listener.ChatGroupConfirmListener;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

/**
 * The delete menu of a group chat row (dialog 1): ChatGroupConfirmListener under the name the
 * chat list uses.
 */
public class DeleteDialogListener extends ChatGroupConfirmListener {
	public DeleteDialogListener(ChatActivity activity, ChatGroupMessageEntry item, String text) {
		super(activity, item, text);
	}
}
