package app.client.core.ui.chat.circle;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.broadcast.BroadcastActions;
import app.chat.sync.ChatFileSync;
import app.core.AppState;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.GroupDao;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * The other side's part of deleting a chat: before the chat's messages are deleted here, the
 * messages this account sent are recalled and the senders of the received ones are told they
 * are gone (as clearing chats does). Also the local clean-up of a removed circle, and of the
 * messages a chat no longer shows.
 */
public class GroupDeleter {

	/** The chat with the id and owner is about to be deleted from the chat list. */
	public void delete(Context context, int groupType, long groupId, long ownerId) {
		ChatGroup group = ChatGroupDao.findChatGroupWithOwner(context, groupId, ownerId, groupType,
				AppState.getInstance().getUserId());
		if (group == null) {
			return;
		}
		List<Long> sent = new ArrayList<Long>();
		ArrayList<Long> received = new ArrayList<Long>();
		for (ChatGroupMessage m : ChatGroupMessageTable.getMessagesOfGroup(context, group.id)) {
			if (m.isSelf == 1) {
				sent.add(m.jucoreMsgId);
			} else {
				received.add(m.jucoreMsgId);
			}
		}
		ChatFileSync.deleteGroupMessages(groupId, sent, groupType);
		if (!received.isEmpty()) {
			HashMap<String, ArrayList<Long>> byChat = new HashMap<String, ArrayList<Long>>();
			byChat.put(String.valueOf(groupId), received);
			ChatFileSync.syncReceivedDeletion(byChat);
		}
	}

	public void deleteGroup(Context context, int groupType, long groupId, long ownerId) {
		delete(context, groupType, groupId, ownerId);
	}

	/** The chat is opened: messages whose sending was cancelled, and those recalled, go. */
	public void start(Context context, int chatMode, long groupId, long ownerId) {
		ChatGroup group = ChatGroupDao.findChatGroupWithOwner(context, groupId, ownerId, chatMode,
				AppState.getInstance().getUserId());
		if (group == null) {
			return;
		}
		ChatGroupMessageTable.deleteCancelledMessages(group.id, context);
		ChatGroupMessageTable.deleteRecalledMessages(group.id);
	}

	/** The circle is gone: its messages and its records here are deleted, and the screens told. */
	public void deleteCircleData(Context context, long circleId) {
		ChatGroupMessageTable.deleteMessageByKexinId(circleId, context);
		GroupDao.deleteGroupRecords(circleId, context);
		Bundle bundle = new Bundle();
		bundle.putLong("circleId", circleId);
		BroadcastActions.sendBroadcastWithBundle(BroadcastActions.actionDeleteCircle, context, bundle);
	}
}
