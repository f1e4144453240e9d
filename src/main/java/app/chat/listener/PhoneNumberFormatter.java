package app.chat.listener;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/** Scrolls the chat's message list to a row, once the list has laid it out (posted to the list). */
public class PhoneNumberFormatter implements Runnable {
	public final ChatListViewActivity activity;
	public final int position;

	public PhoneNumberFormatter(ChatListViewActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		activity.listView.setSelection(position);
	}
}
