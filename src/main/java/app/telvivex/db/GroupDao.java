package app.telvivex.db;

import android.content.Context;

import app.group.session.ChatGroup2;

/** The stored circles (GroupManager) as the friend sync and the circle list use them. */
public class GroupDao {

	/** The stored circle with this id (a circle's id is its user id), or null. */
	public static ChatGroup2 getGroupByUserId(long userId, Context context) {
		return GroupManager.getGroup(userId, context);
	}

	/** A circle another user made was seen: it is no more new (sourceFlag 0) and read. */
	public static void deleteGroupRecords(long circleId, Context context) {
		ChatGroup2 group = GroupManager.getGroup(circleId, context);
		if (group != null) {
			group.sourceFlag = 0;
			GroupManager.saveGroup(group, context);
		}
		GroupManager.markCircleRead(circleId, context);
	}
}
