package app.chat.adapter;

import android.widget.CompoundButton;

import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Keeps the chat list's selection in step with a row's check box, whose tag is the row's
 * message: checked adds it to the selected messages, unchecked removes it.
 */
public class SelectCheckListener implements CompoundButton.OnCheckedChangeListener {

	public final ChatListViewAdapter adapter;

	public SelectCheckListener(ChatListViewAdapter adapter) {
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
