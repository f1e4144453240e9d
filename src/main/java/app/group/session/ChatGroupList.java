/*
 * Keeps the signed-in user's groups as an ordered list plus groupsById, a map keyed by rowId, and
 * mirrors each change into the local store (GroupManager, CircleMemberDao) and into CircleHandler
 * and app.group.GroupManager. Groups enter through loadGroups, createGroup or updateOrAddGroup,
 * each of which also calls putGroup so both views stay in step; deleteGroup, removeGroup and
 * clearAll take them out of both. findByCircleId scans the list while getById uses the map.
 * addMembers and removeMember notify CircleHandler before they write member rows.
 */
package app.group.session;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import app.core.AppState;
import app.group.CircleCacheUpdater;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.FriendRelationDao;
import app.telvivex.db.GroupManager;
import app.chat.adapter.CircleHandler;

import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.model.friends.Friend;

public class ChatGroupList extends ArrayList<ChatGroup2> {
	public static final long serialVersionUID = 1L;

	/**
	 * Must hold the same groups as the list, so any add or remove has to touch both.
	 */
	public HashMap<Long, ChatGroup2> groupsById = new HashMap<Long, ChatGroup2>();
	/**
	 * Used for every database and CircleHandler call made by this list.
	 */
	public Context context;

	public ChatGroupList(Context context) {
		this.context = context;
	}

	/**
	 * GroupManager.loadGroups fills this list from the store, then every group in it is indexed by
	 * rowId. Always returns true.
	 */
	public boolean loadGroups(FriendManager friends) {
		GroupManager.loadGroups(this, context);
		for (ChatGroup2 g : this) {
			putGroup(g);
		}

		return true;
	}

	/**
	 * Linear scan; returns the first group with that circleId, or null.
	 */
	public ChatGroup2 findByCircleId(long circleId) {
		for (ChatGroup2 g : this) {
			if (g.circleId == circleId) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Only updates the map; callers add to the list themselves. A group with the same rowId
	 * replaces the earlier map entry.
	 */
	public boolean putGroup(ChatGroup2 group) {
		groupsById.put(group.rowId, group);
		return true;
	}

	/**
	 * Applies a server update for one group. A stored group for circleId is overwritten, saved and
	 * has its members upserted; otherwise a new row is inserted, filled, saved and its members
	 * inserted. In both cases the group joins the in-memory list only when the signed-in user id
	 * equals isAdmin. Always returns true.
	 */
	public boolean updateOrAddGroup(String title, long circleId, long updateTime, long adminId,
			int isAdmin, Vector<GroupContact> vGroupContact) {
		boolean isOwn = (AppState.getInstance().getUserId() == isAdmin);

		// save to db
		ChatGroup2 g = GroupManager.getGroup(circleId, context);
		if (g != null) {
			g.title = title;
			g.circleId = circleId;
			g.creatorId = adminId;
			g.sessionType = isAdmin;
			g.updateTime = updateTime;

			GroupManager.saveGroup(g, context);

			// add to list
			if (isOwn) {
				// An in-memory copy that already exists is updated in place, so references held
				// elsewhere see the new values; g itself is added only when none exists.
				ChatGroup2 existingGroup = findByCircleId(circleId);
				if (existingGroup == null) {
					g.title = title;
					g.circleId = circleId;
					g.creatorId = adminId;
					g.sessionType = isAdmin;
					g.updateTime = updateTime;

					add(g);
					putGroup(g);
				} else {

					existingGroup.title = title;
					existingGroup.circleId = circleId;
					existingGroup.creatorId = adminId;
					existingGroup.sessionType = isAdmin;
					existingGroup.updateTime = updateTime;

				}
			}

			g.updateContacts(g, vGroupContact, isAdmin, context);
			return true;
		} else {

			int sourceFlag = 0;
			long myUserId = AppState.getInstance().getAccount().userId;
			// Example: adminId 42 with my id 7 gives sourceFlag 1, while adminId 0 or 7 gives 0.
			if (adminId != 0 && adminId != myUserId) {
				sourceFlag = 1;
			}

			// The row is inserted first to get rowId, then saveGroup writes the remaining fields.
			long rowId = GroupManager.insertGroup(title, sourceFlag, context);


			g = new ChatGroup2(rowId, title);
			g.title = title;
			g.circleId = circleId;
			g.creatorId = adminId;
			g.sessionType = isAdmin;
			g.sourceFlag = sourceFlag;
			g.updateTime = updateTime;
			GroupManager.saveGroup(g, context);

			if (isOwn) {
				add(g);
				putGroup(g);
			}
			g.addContacts(g, vGroupContact, isAdmin, context);
			return true;
		}
	}

	/**
	 * Lookup by rowId; null when the group was never indexed.
	 */
	public ChatGroup2 getById(long groupId) {
		return groupsById.get(groupId);
	}

	/**
	 * If the signed-in user created the group, its member ids go to CircleHandler.deleteCircle; if
	 * another user did, a status is sent, the circle is removed and each member's cache is
	 * refreshed. With creatorId 0 neither branch runs. Album rows keyed by circleId, the stored
	 * group, the map entry and the list entry are then removed. Returns false in all cases.
	 */
	public boolean deleteGroup(ChatGroup2 group) {
		long myUserId = AppState.getInstance().getAccount().userId;
		long adminId = group.creatorId;
		if (adminId != 0) {
			if (adminId == myUserId) {
				long[] ids = CircleMemberDao.getMemberDataIds(group.circleId, context);
				CircleHandler handler = new CircleHandler(context);
				handler.deleteCircle(ids, group.circleId);
			} else {
				app.group.GroupManager.sendGroupStatus(group.circleId);
				long[] ids = CircleMemberDao.getMemberDataIds(group.circleId, context);
				CircleHandler handler = new CircleHandler(context);
				handler.removeCircle(group.circleId);
				if (ids != null) {
					for (long id : ids) {
						CircleCacheUpdater.refreshCircle(id);
					}
				}
			}
		}
		AlbumDataTableOperation.removeAlbumByMsgId(group.circleId, context);
		AlbumDataTableOperation.removeAlbumRecordByMsgId(group.circleId, context);
		GroupManager.removeGroup(group, context);
		groupsById.remove(group.rowId);
		remove(group);
		return false;
	}

	/**
	 * Returns false only for null; otherwise the result of save is ignored and true is returned.
	 */
	public boolean saveGroup(ChatGroup2 group) {
		if (group == null) {
			return false;
		}
		group.save(context);

		return true;
	}

	/**
	 * Inserts a row with sourceFlag 0 and indexes the new group in both the list and the map; its
	 * circleId stays 0.
	 */
	public long createGroup(String title) {
		long rowId = GroupManager.insertGroup(title, 0, context);

		ChatGroup2 g = new ChatGroup2(rowId, title);

		add(g);
		putGroup(g);
		return rowId;
	}

	
	/**
	 * Does nothing for a null or empty selection; otherwise tells CircleHandler about the ids,
	 * then inserts a member row for each id that resolves to a friend.
	 */
	public void addMembers(ChatGroup2 gl,List<Long> selectedFriendIds) {
		long[] ids = toLongArray(selectedFriendIds);
		if (ids != null && ids.length > 0) {
			CircleHandler handler = new CircleHandler(context);
			handler.onCircleMembersChanged(ids, gl.circleId);
			addFriendsToGroup(gl,selectedFriendIds);
		}
	}

	/**
	 * Returns null, not an empty array, for a null or empty list, which addMembers checks. A null
	 * element throws NullPointerException when unboxed.
	 */
	public final long[] toLongArray(List<Long> selectedFriendIds) {
		FriendManager friendManager = AppState.getInstance().getFriends();
		long[] ids = null;
		List<Long> list = selectedFriendIds;
		if (list != null && list.size() > 0) {
			ids = new long[list.size()];
			for (int i = 0; i < list.size(); i++) {
				long id = list.get(i);
				ids[i] = id;
			}
		}
		return ids;
	}
	
	/**
	 * Ids that FriendManager cannot resolve are skipped without a member row.
	 */
	public void addFriendsToGroup(ChatGroup2 gl, List<Long> selectedFriendIds) {
		if (selectedFriendIds != null && selectedFriendIds.size() > 0) {
			FriendManager frds = AppState.getInstance().getFriends();
			for (Long l : selectedFriendIds) {
				Friend friend = frds.getFriendById(l);
				if (friend != null) {
					CircleMemberDao.insertMember(gl.circleId, friend.kID, friend.userId,	friend.getName(), context);
				}
			}
		}
	}
	

	/**
	 * Sends the removed id together with the current member ids, notifies CircleHandler, then
	 * deletes the member row and the friend relation for userId.
	 */
	public void removeMember(long circleId, long userId) {
		long[] selectedAddFriendIds = new long[] { userId };
		// Read before the member row is deleted, so it still includes userId.
		long[] remainIds = CircleMemberDao.getMemberDataIds(circleId, context);
		if (selectedAddFriendIds.length > 0) {
			CircleHandler handler = new CircleHandler(context);
			app.group.GroupManager.sendGroupMembers(circleId, remainIds,	selectedAddFriendIds, null);
			handler.onCircleMembersChanged(remainIds, circleId);
		}
		CircleMemberDao.deleteMember(circleId, userId, context);
		FriendRelationDao.removeRelation(circleId, userId, context);
		
	}
	
	/**
	 * Drops the group from memory if present and deletes its stored row if one exists;
	 * CircleHandler.removeCircle and app.group.GroupManager.deleteFriend run for circleId even
	 * when no group was found. Returns false in all cases.
	 */
	public boolean removeGroup(long circleId) {
		ChatGroup2 group = findByCircleId(circleId);
		if (group != null) {
			remove(group);
			groupsById.remove(group.rowId);
		}
	
		if(GroupManager.getGroup(circleId, context) != null){
			GroupManager.deleteGroupById(circleId,context);
		}
		CircleHandler handler = new CircleHandler(context);
		handler.removeCircle(circleId);
		app.group.GroupManager.deleteFriend(circleId);
		return false;
	}

	/**
	 * Member rows are deleted for the circle ids of the groups held in memory, collected before
	 * the list is cleared; when the store reports failure nothing in memory changes. Returns false
	 * either way.
	 */
	public boolean clearAll(int isAdmin) {
		boolean result = GroupManager.clearAllGroups(isAdmin, context);
		if (result) {
			List<Long> circleIds = new ArrayList<Long>();
			for (ChatGroup2 group : this) {
				circleIds.add(group.circleId);
			}
			CircleMemberDao.deleteMembers(circleIds, context);
			clear();
			groupsById.clear();
		}
		return false;
	}

	/**
	 * True when any group has a nonzero creator other than the signed-in user and sourceFlag 1,
	 * e.g. creatorId 42, my id 7, sourceFlag 1.
	 */
	public boolean hasInvitedGroup() {
		long myUserId = AppState.getInstance().getAccount().userId;
		for (ChatGroup2 group : this) {
			long adminId = group.creatorId;
			if (adminId != 0 && adminId != myUserId
					&& group.sourceFlag == 1) {
				return true;
			}
		}
		return false;
	}

}
