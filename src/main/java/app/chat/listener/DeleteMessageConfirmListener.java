/*
 * For menu item 0, shows a confirmation dialog whose yes button clears the chat through
 * ClearChatClickListener; other items do nothing.
 */
package app.chat.listener;

import android.content.DialogInterface;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.sentry.R;

public class DeleteMessageConfirmListener implements DialogInterface.OnClickListener {
	public final ChatFragment chatFragment;

	public DeleteMessageConfirmListener(ChatFragment fragment) {
		this.chatFragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			CustomDialog clearDialog = new CustomDialog(this.chatFragment.getActivity());
			clearDialog.setTitle(R.string.chat_long_click_delete_msg_confirm_title);
			clearDialog.showMessageResource(R.string.chat_long_click_delete_msg_confirm_content_mix);
			// Yes sits on the negative button and no on the positive one; no has no listener, so
			// only yes leads to clearing.
			clearDialog.setNegativeButton(R.string.yes, new ClearChatClickListener(this));
			clearDialog.setPositiveButton(R.string.no, null);
			clearDialog.show();
		}
	}
}
