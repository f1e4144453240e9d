package app.chat.emoticon;

import android.content.Context;
import android.text.TextUtils;

import app.chat.ChatGroupMessageList;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Names as the chat screens show them.
 */
public final class NameFormatter {

	private NameFormatter() {
	}

	/** The name cut to maxLength characters, an ellipsis marking the cut; null becomes "". */
	public static String format(String name, int maxLength) {
		if (name == null) {
			return "";
		}
		if (name.length() <= maxLength) {
			return name;
		}
		return name.substring(0, maxLength) + "\u2026";
	}

	public static String formatName(String name, int maxLength) {
		return format(name, maxLength);
	}

	/**
	 * The chat's title: the group's name or title when it has one, else the name of the other
	 * side of the first message received, else fallback.
	 */
	public static String formatName(ChatGroup group, ChatGroupMessageList messages, Context context, String fallback) {
		if (group != null && !TextUtils.isEmpty(group.groupName)) {
			return group.groupName;
		}
		if (group != null && !TextUtils.isEmpty(group.title)) {
			return group.title;
		}
		if (messages != null) {
			for (ChatGroupMessage message : messages) {
				if (message.isSelf == 0 && !TextUtils.isEmpty(message.chatterName)) {
					return message.getFriendNameFromChatterName(context);
				}
			}
		}
		return fallback;
	}
}
