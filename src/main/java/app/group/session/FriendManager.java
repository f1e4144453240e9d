package app.group.session;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;

import app.core.AppState;
import core.app.common.util.SortKeyUtil;

import ws.cysano.im.model.friends.Friend;

/**
 * The account's friends (and the other friend sets AppState keeps) in memory: one entry a kID,
 * indexed by kID; the lookups the screens use under their several names.
 */
public class FriendManager extends FriendList {

	public static final long serialVersionUID = 1L;

	/**
	 * Adds the friend, or replaces the entry that has its kID, and indexes it; the list stays in
	 * name order (Friend's sort key, as the friends tab sorts it). A friend without a
	 * sort key gets its name's, as a hidden contact gets its name as the key when it is read and
	 * a renamed friend gets its new name's (the search matches without case through it).
	 */
	@Override
	public boolean add(Friend friend) {
		if (friend == null) {
			return false;
		}
		if (friend.sortKey == null || friend.sortKey.length() == 0) {
			friend.sortKey = SortKeyUtil.getSortKey(friend.getName());
		}
		Friend old = friendsById.get(friend.kID);
		int pos = old != null ? indexOf(old) : -1;
		if (pos >= 0) {
			set(pos, friend);
		} else {
			super.add(friend);
		}
		friendsById.put(friend.kID, friend);
		Collections.sort(this);
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends Friend> friends) {
		for (Friend friend : friends) {
			add(friend);
		}
		return !friends.isEmpty();
	}

	/** Adds the friend in memory only (the caller has written it to the store). */
	public boolean addFriend(Friend friend) {
		if (!add(friend)) {
			return false;
		}
		Collections.sort(this);
		return true;
	}

	public boolean add(Friend friend, Context context) {
		return addFriend(friend, context);
	}

	/** Puts the changed friend in place of the entry with its kID. */
	public void update(Friend friend) {
		add(friend);
	}

	/** Takes the friend out of this (blocked) set; the friend store is left as it is. */
	public void unblock(Friend friend) {
		if (friend == null) {
			return;
		}
		Friend old = friendsById.remove(friend.kID);
		remove(old != null ? old : friend);
	}

	/** Empties the set and deletes the signed-in account's friends from the store. */
	public boolean clear(Context context) {
		return clearFriends(context, AppState.getInstance().getUserId());
	}

	/** The friend with the kID, else the one with the user id: callers pass either. */
	@Override
	public Friend getFriendById(long id) {
		Friend friend = super.getFriendById(id);
		return friend != null ? friend : getFriendByUserId(id);
	}

	public Friend getFriend(long kid) {
		return getFriendById(kid);
	}

	public Friend findFriend(long kid) {
		return getFriendById(kid);
	}

	public Friend findById(long kid) {
		return getFriendById(kid);
	}

	public Friend findFriendById(long kid) {
		return getFriendById(kid);
	}

	public Friend findByKId(long kid) {
		return getFriendById(kid);
	}

	public Friend findByKexinId(long kid) {
		return getFriendById(kid);
	}

	public Friend getByUserId(long userId) {
		return getFriendByUserId(userId);
	}

	public Friend findFriendByUserId(long userId) {
		return getFriendByUserId(userId);
	}
}
