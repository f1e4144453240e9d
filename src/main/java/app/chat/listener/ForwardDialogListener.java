/*
 * Dialog listener that opens the fragment's delete confirmation for the chosen chat and its
 * message text on item 0 only; other items are ignored.
 */
package app.chat.listener;

import android.content.DialogInterface;

import app.chat.ChatGroupMessageEntry;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;

public class ForwardDialogListener implements DialogInterface.OnClickListener {
	public final ChatFragment chatFragment;
	public final ChatGroupMessageEntry chatTarget;
	public final String messageText;

	public ForwardDialogListener(ChatFragment fragment, ChatGroupMessageEntry target, String text) {
		this.chatFragment = fragment;
		this.chatTarget = target;
		this.messageText = text;
	}

	@Override
	public void onClick(DialogInterface arg0, int which) {
		if (which == 0) {
			ChatFragment.showDeleteConfirmOf(this.chatFragment, this.chatTarget, this.messageText);
		}
	}
}
