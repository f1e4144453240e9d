/*
 * Turns the signed-in user's history entries into Friend objects for display. loadRecentFriends
 * fills this list and friendsById from HistoryDao.findRecentHistory, and loadHistoryFriends fills
 * historyFriends from HistoryDao.findHistory, both limited to RECENT_MAX. Each entry's name comes
 * from ContactStore, with TelviVexUtils as the fallback, and all-digit aliases get their unread
 * count from ChatGroupMessageTable. Friends built here get kID values counting down from the
 * result size, so the map key is a position, not a user id.
 */
package app.group.session;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.AppState;
import app.contact.data.Contact;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ContactStore;
import app.telvivex.db.HistoryDao;
import app.util.TelviVexUtils;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.telvivex.bean.HistoryBean;

public class RecentFriendList extends ArrayList<Friend> {
	/**
	 * Limit passed to both history queries.
	 */
	private final static int RECENT_MAX = 10;
	public static final long serialVersionUID = 1L;
	/**
	 * Keyed by kID, which for friends built here is the position number.
	 */
	public HashMap<Long, Friend> friendsById = new HashMap<Long, Friend>();
	public ArrayList<Friend> historyFriends = new ArrayList<Friend>();

	/**
	 * Loading runs in the constructor, so creating the list queries the database on the calling
	 * thread.
	 */
	public RecentFriendList(boolean isLoadHistory) {

		Context context = AppState.getInstance().getContext();
		loadRecentFriends(context);

		if (isLoadHistory) {
			loadHistoryFriends(context);
		}
	}

	/**
	 * Returns false only for null. A friend whose kID is already mapped replaces that map entry
	 * but appears twice in the list.
	 */
	public boolean addFriend(Friend friend, Context context) {
		if (friend == null) {
			return false;
		}

		this.add(friend);

		friendsById.put(friend.kID, friend);

		return true;
	}

	public final void loadRecentFriends(Context context) {
		int limit = RECENT_MAX;
		List<HistoryBean> alHistoryBean = HistoryDao.findRecentHistory(
				String.valueOf(AppState.getInstance().getUserId()), limit);
		int allLength = alHistoryBean.size();

		HashMap<Long, Integer> unreadInfo = ChatGroupMessageTable
				.getUnreadCountByGroupId(context);
		int uniquId = 0;
		for (int i = 0; i < allLength; i++) {
			HistoryBean historyBean = alHistoryBean.get(i);

			Friend fd = new Friend();
			// kID counts down: with 3 entries they get 3, 2, 1, so the first row returned has the
			// largest id.
			uniquId = allLength - i;
			fd.kID = uniquId;
			Contact contactInfo = ContactStore.findByNumber(historyBean.alias,
					context);
			if (contactInfo == null) {
				HistoryBean contactBean = TelviVexUtils
						.loadContactByPhoneNumber(context, historyBean.alias);

				if (contactBean != null) {
					// starred marks entries resolved through TelviVexUtils rather than
					// ContactStore.
					historyBean.starred = true;
					historyBean.displayName = contactBean.displayName;
					historyBean.lastUsedTime = contactBean.lastUsedTime;
				}
			} else {
				// With a ContactStore match, lastUsedTime holds the contact id, which later
				// becomes authorityId.
				historyBean.displayName = contactInfo.displayName;
				historyBean.lastUsedTime = contactInfo.contactId;
			}

			// Only an all-digit alias is parsed; its unread count, if any, is stored in duration.
			// A digit string too long for a long makes parseLong throw NumberFormatException.
			boolean isDigits = TelviVexUtils
					.isAllDigits(historyBean.alias);
			if (isDigits) {
				if (unreadInfo.containsKey(Long
						.parseLong(historyBean.alias))) {
					historyBean.duration = (unreadInfo.get(Long
							.parseLong(historyBean.alias)));
				}
			}

			// The int cast keeps the low 32 bits, so a value above Integer.MAX_VALUE wraps.
			fd.authorityId = (int) historyBean.lastUsedTime;
			fd.nickName = historyBean.displayName;
			fd.sortKey = fd.nickName;
			fd.historyBean = historyBean;
			addFriend(fd, context);

		}
	}

	/**
	 * Clears historyFriends first so repeated calls do not pile up; entries built here go neither
	 * into this list nor into friendsById.
	 */
	public final void loadHistoryFriends(Context context) {
		historyFriends.clear();
		int limit = RECENT_MAX;
		List<HistoryBean> alHistoryBean = HistoryDao.findHistory(String.valueOf(AppState.getInstance().getUserId()), limit);
		int allLength = alHistoryBean.size();

		HashMap<Long, Integer> unreadInfo = ChatGroupMessageTable.getUnreadCountByGroupId(context);
		int uniquId = 0;
		for (int i = 0; i < allLength; i++) {
			HistoryBean historyBean = alHistoryBean.get(i);

			Friend fd = new Friend();
			uniquId = allLength - i;
			fd.kID = uniquId;
			Contact contactInfo = ContactStore.findByNumber(historyBean.alias, context);
			if (contactInfo == null) {
				HistoryBean contactBean = TelviVexUtils.loadContactByPhoneNumber(context, historyBean.alias);

				if (contactBean != null) {
					historyBean.starred = true;
					historyBean.displayName = contactBean.displayName;
					historyBean.lastUsedTime = contactBean.lastUsedTime;
				}
			} else {
				historyBean.displayName = contactInfo.displayName;
				historyBean.lastUsedTime = contactInfo.contactId;
			}

			boolean isDigits = TelviVexUtils.isAllDigits(historyBean.alias);
			if (isDigits) {
				if (unreadInfo.containsKey(Long.parseLong(historyBean.alias))) {
					historyBean.duration = (unreadInfo.get(Long.parseLong(historyBean.alias)));
				}
			}

			fd.authorityId = (int) historyBean.lastUsedTime;
			fd.nickName = historyBean.displayName;
			fd.sortKey = fd.nickName;
			fd.historyBean = historyBean;
			historyFriends.add(fd);

		}
	}

	/**
	 * Removes the first equal element from the list and the map entry for its kID.
	 */
	public boolean removeFriend(Friend f, Context context) {
		this.remove(f);
		friendsById.remove(f.kID);
		return true;
	}

	public Friend getFriendById(long friendId) {
		return friendsById.get(friendId);
	}
}
