/*
 * Click listener whose onClick does nothing, so clicks on its view have no effect.
 */
package app.chat.listener;

import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class EmptyClickListener implements View.OnClickListener {
	public final ChatListViewActivity activity;

	public EmptyClickListener(ChatListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
