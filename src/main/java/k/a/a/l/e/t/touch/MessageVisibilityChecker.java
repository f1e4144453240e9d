package k.a.a.l.e.t.touch;

import android.widget.ListView;

import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Tells whether a chat message's row is on screen in the chat list (rows are matched by message id).
 */
public class MessageVisibilityChecker {

	/** False for a null message. */
	public boolean containsMessage(ListView listView, ChatGroupMessage message) {
		return message != null && positionOf(listView, message.id) >= 0;
	}

	/** The list position of the on-screen row of the message with that id, or -1. */
	public static int positionOf(ListView listView, long messageId) {
		int last = listView.getLastVisiblePosition();
		for (int position = listView.getFirstVisiblePosition(); position <= last; position++) {
			Object item = listView.getItemAtPosition(position);
			if (item instanceof ChatGroupMessage && ((ChatGroupMessage) item).id == messageId) {
				return position;
			}
		}
		return -1;
	}
}
