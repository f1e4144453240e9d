package app.core.main.ui.chat.secretary;

import java.util.Date;

import app.chat.ChatGroupMessageEntry;
import app.util.DateFormats;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

/** Shows a privacy secretary message as a chat list row. */
public class SecretaryConverter {

	/**
	 * Gives the row a new chat and message, both with id -1, of message type 50; only the text and
	 * the time come from the secretary message.
	 */
	public void convert(ChatGroupMessageEntry row, SecretaryMessage secretary) {
		ChatGroup group = new ChatGroup();
		group.id = -1;
		group.groupType = 0;

		ChatGroupMessage message = new ChatGroupMessage();
		message.id = -1;
		message.message = secretary.message;
		message.faceIndex = "";
		message.isSelf = 0;
		message.lockLevel = 3;
		message.messageType = 50;
		message.time = DateFormats.formatDateTime(new Date(secretary.time));
		row.group = group;
		row.message = message;
	}
}
