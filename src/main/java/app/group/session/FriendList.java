package app.group.session;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.telvivex.db.FriendStore;

import ws.cysano.im.model.friends.Friend;

/**
 * Sorted friend list with an index by kID; adding and removing keep the list, the index and the
 * friend store in step.
 */
public class FriendList extends ArrayList<Friend> {

	public static final long serialVersionUID = 1L;
	public HashMap<Long, Friend> friendsById = new HashMap<Long, Friend>();
	
	/**
	 * Updates the index only; the friend is not added to the list or the store.
	 */
	public void indexFriend(Friend friend) {
		friendsById.put(friend.kID, friend);
	}

	/**
	 * Add a friend to the friend list, also update friend store
	 * @param friend	Friend to add
	 * @return	Returns true if friend was added, false if friend is null
	 */
	public boolean addFriend(Friend friend, Context context) {
		if (friend == null) {
			return false;
		}
		FriendStore.saveFriend(friend, context);
		// A second friend with the same kID appears twice in the list, while the index keeps only
		// the newer one.
		this.add(friend);
		friendsById.put(friend.kID, friend);
		// Re-sorts on every add, using Friend's natural order.
		Collections.sort(this);
		return true;
	}
	
	/**
	 * Remove a friend from the friend list, also update friend store
	 *
	 * @param friend	Friend to remove
	 * @return	Returns true if friend was removed, false if friend is null
	 */
	public boolean removeFriend(Friend friend, Context context) {
		if (friend == null) {
			return false;
		}
		FriendStore.deleteFriend(friend.kID, context);
		// Removes only the first element equal to friend.
		this.remove(friend);
		friendsById.remove(friend.kID);
		return true;
	}

	/**
	 * Load the friend list from the friend store
	 * @return	Always returns true
	 */
	public boolean loadFriends(Context context, int profileId) {
		// New friendList with friends from database
		friendsById = new HashMap<>();
		// Only the index is replaced; the list itself is handed to the store unchanged.
		FriendStore.loadFriends(this, profileId, context);
		return true;
	}

	public Friend getFriendById(long kid) {
		return friendsById.get(kid);
	}

	/**
	 * Linear scan that returns the first match, or null if none matches.
	 */
	public Friend getFriendByUserId(long userId) {
		for (final Friend friend : this) {
			if (friend.userId == userId) {
				return friend;
			}
		}
		return null;
	}

	/**
	 * Reset the friend list to empty friend array. This also clears the data in
	 * the friend store.
	 */
	public boolean clearFriends(Context context, int profilId) {
		FriendStore.deleteAllFriends(profilId, context);
		this.clear();
		friendsById.clear();
		return true;
	}

	public Friend getFriendByKeyId(long kid) {
		return getFriendById(kid);
	}

	public Friend findByUserId(long userId) {
		return getFriendByUserId(userId);
	}
}
