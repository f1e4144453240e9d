/*
 * Click listener that hands the back action to ChatListViewActivity.goBack for the activity it
 * holds.
 */
package app.chat.listener;

import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListReturnClickListener implements View.OnClickListener {
	public final ChatListViewActivity activity;

	public ChatListReturnClickListener(ChatListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ChatListViewActivity.goBack(this.activity);
	}
}
