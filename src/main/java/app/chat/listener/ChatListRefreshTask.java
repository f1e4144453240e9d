/*
 * Runnable that plays the voice file for a stored key with the activity's account type, reading
 * both the player and the account type only when it runs.
 */
package app.chat.listener;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListRefreshTask implements Runnable {
	public final ChatListViewActivity activity;
	public final String key;

	public ChatListRefreshTask(ChatListViewActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public void run() {
		this.activity.voiceMessagePlayer.playFile(this.key, this.activity.accountType);
	}
}
