package app.cloud.transfer.task.group;

import android.content.Context;

import java.util.ArrayList;

import app.core.AppState;
import app.group.GroupManager;
import app.telvivex.db.ChatGroupDao;
import app.group.session.ChatGroup2;
import app.telvivex.db.GroupDao;
import ws.cysano.im.model.messages.ChatGroup;

/** Fetches circles (groups) again from the server, each with its session type. */
public class GroupSyncHelper {

	private static GroupSyncHelper instance;

	private final Context context;

	private GroupSyncHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GroupSyncHelper getInstance(Context context) {
		if (instance == null) {
			instance = new GroupSyncHelper(context);
		}
		return instance;
	}

	/** Downloads the circle's details again. */
	public void syncGroup(long circleId) {
		download(circleId, context);
	}

	/** Downloads again every circle among the account's chat sessions. */
	public static void syncGroups() {
		Context context = AppState.getInstance().getContext();
		ArrayList<ChatGroup> groups = ChatGroupDao.getAllChatGroups();
		if (groups == null) {
			return;
		}
		for (ChatGroup group : groups) {
			if (group.groupType == 0 || group.groupId == null) {
				continue;
			}
			try {
				download(Long.parseLong(group.groupId), context);
			} catch (NumberFormatException e) {
				// not a circle id
			}
		}
	}

	private static void download(long circleId, Context context) {
		if (circleId <= 0) {
			return;
		}
		ChatGroup2 group = GroupDao.getGroupByUserId(circleId, context);
		GroupManager.downloadGroup(circleId, group == null ? 0 : group.sessionType);
	}
}
