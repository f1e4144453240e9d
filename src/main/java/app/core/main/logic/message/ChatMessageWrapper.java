package app.core.main.logic.message;

import app.chat.ChatGroupMessageEntry;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * One row of the older chat list: a chat and its latest message, the same as ChatGroupMessageEntry
 * (whose listeners it is handed to); chatGroup and chatMessage are its group and message under the
 * names that list uses, set together with them.
 */
public class ChatMessageWrapper extends ChatGroupMessageEntry {
	private static final long serialVersionUID = 1L;

	public ChatGroup chatGroup;
	public ChatGroupMessage chatMessage;

	public ChatMessageWrapper() {
	}

	public ChatMessageWrapper(ChatGroup group, ChatGroupMessage message) {
		set(group, message);
	}

	/** Sets the chat and its message under both names. */
	public void set(ChatGroup group, ChatGroupMessage message) {
		this.group = group;
		this.chatGroup = group;
		this.message = message;
		this.chatMessage = message;
	}
}
