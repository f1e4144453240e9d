package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import java.util.ArrayList;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroup;

/**
 * The chat sessions, one row each in the chatgroup table (schema in app.aeskey.db.Schema): with a
 * friend (groupId its id), a group or a phone number, per account (authorityId). The session's
 * settings are the columns data1 (delete at the peer too), data2 (send photos as original), data3
 * (the draft, encrypted), data4 (background), data5 (walkie-talkie send counts), data6 (read
 * alert shown) and data7 (-1 once the user removed the session from the chat list).
 */
public class ChatGroupDao {

	public static final String TABLE = "chatgroup";
	private static final String TAG = "ChatGroupDao";
	/** The columns under the names ChatGroup(Cursor) reads. */
	private static final String[] COLUMNS = {"_id", "authorityId", "groupType", "sessionType", "groupId",
			"groupOwnerId", "groupName", "title", "circleId", "creatorId", "lastLockLevel", "lastLockTime",
			"data1 AS synchronizedDelete", "data2 AS sendOriginalPhoto", "data3 AS unsendMsg", "data4 AS backgroudPhoto", "data5",
			"data6 AS isReadAlertReceivedShow", "data7"};

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static String s(long value) {
		return String.valueOf(value);
	}

	private static ArrayList<ChatGroup> query(Context context, String where, String... args) {
		ArrayList<ChatGroup> list = new ArrayList<ChatGroup>();
		Cursor c = null;
		try {
			c = db(context).query(TABLE, COLUMNS, where, args, null, null, "_id ASC");
			while (c.moveToNext()) {
				list.add(new ChatGroup(c));
			}
		} catch (Exception e) {
			Logger.error(TAG, "query: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private static ChatGroup first(Context context, String where, String... args) {
		ArrayList<ChatGroup> list = query(context, where, args);
		return list.isEmpty() ? null : list.get(0);
	}

	private static int update(Context context, ContentValues values, String where, String... args) {
		try {
			return db(context).update(TABLE, values, where, args);
		} catch (Exception e) {
			Logger.error(TAG, "update: " + e.getMessage());
			return 0;
		}
	}

	private static int delete(Context context, String where, String... args) {
		try {
			return db(context).delete(TABLE, where, args);
		} catch (Exception e) {
			Logger.error(TAG, "delete: " + e.getMessage());
			return 0;
		}
	}

	// ---- adding

	/** Stores the session; returns its row id (0 on failure). */
	public static int insertGroup(ChatGroup group, Context context) {
		ContentValues v = new ContentValues();
		v.put("authorityId", group.authorityId);
		v.put("groupType", group.groupType);
		v.put("sessionType", group.sessionType);
		v.put("groupId", group.groupId);
		v.put("groupOwnerId", group.groupOwnerId);
		v.put("groupName", group.groupName);
		v.put("title", group.title);
		v.put("circleId", group.circleId);
		v.put("creatorId", group.creatorId);
		v.put("lastLockLevel", group.lastLockLevel);
		v.put("lastLockTime", group.lastLockTime);
		v.put("data1", group.synchronizedDelete);
		v.put("data2", group.sendOriginalPhoto);
		v.put("data4", group.backgroudPhoto);
		v.put("data5", group.vnSendTimeAndCount);
		v.put("data6", group.isReadAlertReceivedShow);
		v.put("data7", 0);
		long id = 0;
		try {
			id = db(context).insert(TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "insertGroup: " + e.getMessage());
		}
		if (id > 0) {
			group.id = (int) id;
			group.rowId = group.id;
			return group.id;
		}
		return 0;
	}

	public static int insertChatGroup(ChatGroup group, Context context) {
		return insertGroup(group, context);
	}

	/** The account's session with the peer and owner, made when there is none. */
	public static ChatGroup findOrCreateChatGroup(Context context, long groupId, long ownerId, int groupType,
			int authorityId) {
		ChatGroup group = findChatGroupWithOwner(context, groupId, ownerId, groupType, authorityId);
		if (group == null) {
			group = new ChatGroup();
			group.authorityId = authorityId;
			group.groupType = groupType;
			group.groupId = s(groupId);
			group.groupOwnerId = s(ownerId);
			group.lastLockLevel = 3;
			group.lastLockTime = 0;
			if (insertGroup(group, context) == 0) {
				return null;
			}
		}
		return group;
	}

	/** Adds the users to the circle's members. */
	public static void addMembers(Context context, long circleId, JSONArray members) {
		for (int i = 0; i < members.length(); i++) {
			long userId = members.optLong(i);
			CircleMemberDao.insertMember(userId, circleId, userId, "", context);
		}
	}

	// ---- finding

	public static ChatGroup getChatGroupById(Context context, int id) {
		return first(context, "_id = ?", s(id));
	}

	public static ChatGroup getGroupById(Context context, int id) {
		return getChatGroupById(context, id);
	}

	public static ChatGroup getChatGroup(Context context, int id) {
		return getChatGroupById(context, id);
	}

	/** The signed-in account's session with the peer, of the type. */
	public static ChatGroup getChatGroup(Context context, long groupId, int groupType) {
		return findGroup(context, groupId, groupType, AppState.getInstance().getUserId());
	}

	/** The account's session with the peer, of the type. */
	public static ChatGroup findGroup(Context context, long groupId, int groupType, int authorityId) {
		return first(context, "groupId = ? AND groupType = ? AND authorityId = ?", s(groupId), s(groupType),
				s(authorityId));
	}

	public static ChatGroup findChatGroup(Context context, long groupId, int groupType, int authorityId) {
		return findGroup(context, groupId, groupType, authorityId);
	}

	public static ChatGroup queryChatGroup(Context context, long groupId, int groupType, int authorityId) {
		return findGroup(context, groupId, groupType, authorityId);
	}

	/** The account's session with the peer through the owner (one of the account's numbers). */
	public static ChatGroup findChatGroupWithOwner(Context context, long groupId, long ownerId, int groupType,
			int authorityId) {
		return first(context, "groupId = ? AND groupOwnerId = ? AND groupType = ? AND authorityId = ?", s(groupId),
				s(ownerId), s(groupType), s(authorityId));
	}

	public static ChatGroup findGroupByOwner(Context context, long groupId, long ownerId, int groupType,
			int authorityId) {
		return findChatGroupWithOwner(context, groupId, ownerId, groupType, authorityId);
	}

	public static ChatGroup findGroupByOwner(Context context, long groupId, String ownerId, int groupType,
			int authorityId) {
		return first(context, "groupId = ? AND groupOwnerId = ? AND groupType = ? AND authorityId = ?", s(groupId),
				ownerId, s(groupType), s(authorityId));
	}

	public static ChatGroup queryChatGroup(Context context, long groupId, long ownerId, int groupType,
			int authorityId) {
		return findChatGroupWithOwner(context, groupId, ownerId, groupType, authorityId);
	}

	public static ChatGroup queryChatGroup(Context context, long groupId, String ownerId, int groupType,
			int authorityId) {
		return findGroupByOwner(context, groupId, ownerId, groupType, authorityId);
	}

	public static ChatGroup findPhoneGroup(Context context, long phoneId, long ownerId, int groupType,
			int authorityId) {
		return findChatGroupWithOwner(context, phoneId, ownerId, groupType, authorityId);
	}

	/** The row id of the account's private-contact session (type 9) with the number, 0 if none. */
	public static int findGroupId(String number, int authorityId) {
		ChatGroup group = first(null, "groupId = ? AND groupType = 9 AND authorityId = ?", number, s(authorityId));
		return group != null ? group.id : 0;
	}

	/** The signed-in account's first session of the type. */
	public static ChatGroup getGroupByType(Context context, int groupType) {
		return first(context, "groupType = ? AND authorityId = ?", s(groupType),
				s(AppState.getInstance().getUserId()));
	}

	/** The signed-in account's sessions. */
	public static ArrayList<ChatGroup> getAllChatGroups() {
		return query(null, "authorityId = ?", s(AppState.getInstance().getUserId()));
	}

	/** The account's sessions that have no message and were not removed from the chat list. */
	public static ArrayList<ChatGroup> getEmptyGroups(Context context, int authorityId) {
		return query(context, "authorityId = ? AND (data7 IS NULL OR data7 != -1) AND NOT EXISTS (SELECT 1 FROM "
				+ ChatGroupMessageTable.TABLE + " m WHERE m.chatGroupId = " + TABLE + "._id)", s(authorityId));
	}

	/** The account's sessions with the peer (its id or number). */
	public static ArrayList<ChatGroup> getGroupsByPeer(Context context, int authorityId, String peer) {
		return query(context, "authorityId = ? AND groupId = ?", s(authorityId), peer);
	}

	// ---- changing

	/** Sets a settings column (data1...data7) of the session. */
	public static int updateGroupField(Context context, int id, String value, String column) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		return update(context, v, "_id = ?", s(id));
	}

	public static int updateChatGroupField(Context context, int id, String value, String column) {
		return updateGroupField(context, id, value, column);
	}

	public static int setGroupField(Context context, int id, String value, String column) {
		return updateGroupField(context, id, value, column);
	}

	public static int updateSetting(Context context, int id, String value, String column) {
		return updateGroupField(context, id, value, column);
	}

	public static int updateChatGroupBackground(Context context, int id, String path, String column) {
		return updateGroupField(context, id, path, column);
	}

	public static int updateGroupFlag(Context context, int id, int value, String column) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		return update(context, v, "_id = ?", s(id));
	}

	/** The lock the user chose last in the session, offered again for the next message. */
	public static int saveLockSetting(Context context, int id, int lastLockLevel, int lastLockTime) {
		ContentValues v = new ContentValues();
		v.put("lastLockLevel", lastLockLevel);
		v.put("lastLockTime", lastLockTime);
		return update(context, v, "_id = ?", s(id));
	}

	/** Keeps the text the user left in the session's input, encrypted for the account. */
	public static int saveDraft(int id, String text, int authorityId) {
		ContentValues v = new ContentValues();
		v.put("data3", new LocalCrypto().encryptTextWithId(text, authorityId));
		return update(null, v, "_id = ?", s(id));
	}

	// ---- deleting

	public static int deleteChatGroup(Integer id, Context context) {
		return delete(context, "_id = ?", s(id));
	}

	/** Deletes the sessions of the circle. */
	public static int deleteGroup(long circleId) {
		return delete(null, "circleId = ? OR (groupType != 0 AND groupId = ?)", s(circleId), s(circleId));
	}

	/** Deletes the signed-in account's one-to-one session with the friend. */
	public static int removeFriend(Context context, long kexinId) {
		return delete(context, "groupId = ? AND groupType = 0 AND authorityId = ?", s(kexinId),
				s(AppState.getInstance().getUserId()));
	}

	/** Deletes the account's sessions and their messages. */
	public static int deleteChatGroups(Context context, int authorityId) {
		try {
			db(context).delete(ChatGroupMessageTable.TABLE, "authorityId = ?", new String[]{s(authorityId)});
		} catch (Exception e) {
			Logger.error(TAG, "deleteChatGroups: " + e.getMessage());
		}
		return delete(context, "authorityId = ?", s(authorityId));
	}

	public static int deleteChatGroupsByAuthority(Context context, int authorityId) {
		return deleteChatGroups(context, authorityId);
	}

	public static int clearGroupData(Context context, int authorityId) {
		return deleteChatGroups(context, authorityId);
	}
}
