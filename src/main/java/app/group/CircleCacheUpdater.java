package app.group;

import app.core.AppState;
import ws.cysano.im.model.friends.Friend;

/**
 * Keeps the in-memory contacts of circle members (AppState's group contacts) in step after a
 * circle's members change: a member who is a friend is cached again from the friend list, any
 * other member is dropped and looked up again when next needed.
 */
public class CircleCacheUpdater {

	public static void updateCache(long userId) {
		AppState state = AppState.getInstance();
		Friend friend = state.getFriends().getFriendByUserId(userId);
		if (friend != null) {
			GroupManager.cacheContact(userId, friend.kID, friend.getName());
		} else {
			removeCacheForMember(userId);
		}
	}

	public static void update(long userId) {
		updateCache(userId);
	}

	/** The member's circle is gone: the member is read again when next needed. */
	public static void refreshCircle(long userId) {
		removeCacheForMember(userId);
	}

	public static void removeCacheForMember(long userId) {
		AppState state = AppState.getInstance();
		state.removeGroupContact(userId);
		state.memberCounts.remove(userId);
	}
}
