/*
 * Starts AdvancedVersionActivity from the chat list activity on click, the same action as
 * AdvancedVersionClickListener; the clicked view is not used.
 */
package app.chat.listener;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;

public class ChatListUpgradeClickListener implements View.OnClickListener {
	public final ChatListViewActivity activity;

	public ChatListUpgradeClickListener(ChatListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.activity, AdvancedVersionActivity.class);
		this.activity.startActivity(intent);
	}
}
