package app.core.main.ui.chat.list;

import java.util.List;

import ws.cysano.im.model.messages.ChatGroupMessage;
import app.chat.listener.ReceivedFlagUpdater;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

/**
 * Syncs the received flags of the pending messages: ReceivedFlagUpdater under the name the chat
 * list uses.
 */
public class PendingMessageTask extends ReceivedFlagUpdater {
	public PendingMessageTask(ChatActivity activity, List<ChatGroupMessage> messages) {
		super(activity, messages);
	}
}
