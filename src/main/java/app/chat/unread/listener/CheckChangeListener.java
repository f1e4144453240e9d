package app.chat.unread.listener;

import android.widget.CompoundButton;

import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Keeps the unread list's selection in step with a row's check box, whose tag is the row's
 * message: checked adds it to the selected messages, unchecked removes it.
 */
public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	public final ChatListViewUnreadMsgAdapter adapter;

	public CheckChangeListener(ChatListViewUnreadMsgAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (!(button.getTag() instanceof ChatGroupMessage)) {
			return;
		}
		ChatGroupMessage message = (ChatGroupMessage) button.getTag();
		if (checked) {
			adapter.selectedMessages.put(message.id, message);
		} else {
			adapter.selectedMessages.remove(message.id);
		}
	}
}
