/*
 * Confirms the clear-chat dialog: it wipes ChatStore for the fragment's activity, then asks the
 * fragment to refresh so that it redraws from the emptied store.
 */
package app.chat.listener;

import android.view.View;

import app.telvivex.db.ChatStore;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;

public class ClearChatClickListener implements View.OnClickListener {
	public final DeleteMessageConfirmListener owner;

	public ClearChatClickListener(DeleteMessageConfirmListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ChatStore.clear(this.owner.chatFragment.getActivity());
		ChatFragment.sendRefreshMessageOf(this.owner.chatFragment);
	}
}
