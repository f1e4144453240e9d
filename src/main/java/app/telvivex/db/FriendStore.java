package app.telvivex.db;

import android.content.Context;

import app.core.AppState;
import app.group.session.FriendList;
import app.util.Logger;

import ws.cysano.im.model.friends.Friend;

/** Adds, loads and deletes the rows of the friend table (FriendDbHelper). */
public class FriendStore {

	/** Stores the friend for its account (the signed-in one when it has none); replaces its row. */
	public static long saveFriend(Friend friend, Context context) {
		if (friend.authorityId == 0) {
			friend.authorityId = AppState.getInstance().getUserId();
		}
		String[] key = {String.valueOf(friend.kID), String.valueOf(friend.authorityId)};
		if (FriendDbHelper.update(context, FriendDbHelper.toValues(friend), "kID = ? AND authorityId = ?", key) > 0) {
			return friend.id;
		}
		try {
			long id = FriendDbHelper.db(context).insert(FriendDbHelper.TABLE, null, FriendDbHelper.toValues(friend));
			if (id > 0) {
				friend.id = (int) id;
			}
			return id;
		} catch (Exception e) {
			Logger.error("FriendStore", "saveFriend: " + e.getMessage());
			return -1;
		}
	}

	/**
	 * Fills the list (and its index) with the account's friend invitations, sorted: the rows kept
	 * with isInviteFriend set (AppState.getGroups() is the one list loaded this way).
	 */
	public static void loadFriends(FriendList list, int authorityId, Context context) {
		for (Friend friend : FriendDbHelper.query(context, "authorityId = ? AND isInviteFriend = 1", String.valueOf(authorityId))) {
			list.add(friend);
			list.indexFriend(friend);
		}
	}

	/** Deletes the signed-in account's friend with this kID. */
	public static int deleteFriend(long kID, Context context) {
		return FriendDbHelper.delete(context, "kID = ? AND authorityId = ?", String.valueOf(kID),
				String.valueOf(AppState.getInstance().getUserId()));
	}

	public static int deleteAllFriends(int authorityId, Context context) {
		return FriendDbHelper.delete(context, "authorityId = ?", String.valueOf(authorityId));
	}

	public static int deleteAll(Context context) {
		return FriendDbHelper.clearAll(context);
	}

	public static int clearAll(Context context) {
		return FriendDbHelper.clearAll(context);
	}
}
