package app.core.im.ui.chat.listener;

import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * OK of the chat screen's "delete messages?" dialog: deletes the messages selected in the list.
 */
public class DeleteMessagesClickListener implements View.OnClickListener {
	public final ChatListViewActivity activity;

	public DeleteMessagesClickListener(ChatListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.refreshMessageList();
	}
}
