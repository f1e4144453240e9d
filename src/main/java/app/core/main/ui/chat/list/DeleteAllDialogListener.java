package app.core.main.ui.chat.list;

import app.chat.listener.DeleteConfirmListener;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

/**
 * The delete-all dialog (dialog 2) of the chat list: DeleteConfirmListener under the name the
 * chat list uses.
 */
public class DeleteAllDialogListener extends DeleteConfirmListener {
	public DeleteAllDialogListener(ChatActivity activity) {
		super(activity);
	}
}
