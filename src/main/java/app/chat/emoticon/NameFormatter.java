package app.chat.emoticon;

import android.content.Context;
import android.text.TextUtils;

import app.chat.ChatGroupMessageList;
import app.core.AppState;
import app.group.session.ChatGroup2;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.GroupManager;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.sentry.R;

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
	 * The chat's title: the group's name or title when it has one, a friend's chat the friend's
	 * name, else the name kept with the chat's stored session, a circle's chat the circle's title,
	 * else the name of the other side of the first message received, else for a group chat the
	 * words "Group chat", else fallback.
	 */
	public static String formatName(ChatGroup group, ChatGroupMessageList messages, Context context, String fallback) {
		if (group != null && group.groupType == 0 && !TextUtils.isEmpty(group.groupId) && TextUtils.isDigitsOnly(group.groupId)) {
			Friend friend = AppState.getInstance().getFriends().getFriendByUserId(Long.parseLong(group.groupId));
			if (friend != null) {
				return friend.getName();
			}
		}
		if (group != null && TextUtils.isEmpty(group.groupName) && TextUtils.isEmpty(group.title) && group.id > 0) {
			ChatGroup stored = ChatGroupDao.getChatGroupById(context, group.id);
			if (stored != null) {
				group = stored;
			}
		}
		if (group != null && !TextUtils.isEmpty(group.groupName)) {
			return group.groupName;
		}
		if (group != null && group.groupType == 3 && !TextUtils.isEmpty(group.groupId) && TextUtils.isDigitsOnly(group.groupId)) {
			ChatGroup2 circle = GroupManager.getGroup(Long.parseLong(group.groupId), context);
			if (circle != null && !TextUtils.isEmpty(circle.title)) {
				return circle.title;
			}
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
		if (group != null && group.groupType == 2) {
			return context.getString(R.string.group_chat);
		}
		return fallback;
	}
}
