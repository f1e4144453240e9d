/*
 * Fills a ChatGroupMessageEntry from a SecretaryItem, replacing any existing group and message
 * with new objects. Only the message text and the time come from the item. Both ids are set to -1,
 * and the remaining fields get fixed values.
 */
package app.chat.secretary.ui;

import app.chat.ChatGroupMessageEntry;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class SecretaryMessageMapper {

	public void fillGroupMessage(ChatGroupMessageEntry groupMessageEntry, SecretaryItem secretaryItem) {
		groupMessageEntry.group = new ChatGroup();
		groupMessageEntry.group.id = -1;
		groupMessageEntry.group.groupType = 0;

		groupMessageEntry.message = new ChatGroupMessage();
		groupMessageEntry.message.id = -1;
		groupMessageEntry.message.message = secretaryItem.getContent();
		groupMessageEntry.message.faceIndex = "";
		groupMessageEntry.message.isSelf = 0;
		groupMessageEntry.message.lockLevel = 3;
		groupMessageEntry.message.messageType = 50;
		groupMessageEntry.message.time = secretaryItem.time;
	}
}
