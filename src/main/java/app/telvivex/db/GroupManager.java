package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.core.AppState;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;

/**
 * The stored groups (circles) of the signed-in account, one row each in the "circle" table:
 * identity, title, avatar, notification settings (data4 notify, data5 tone, data6 tone name,
 * data7 custom tone flag, as ChatGroup2.loadFromCursor reads them), chat background and unread
 * flag. Groups are looked up by circleId; a group made on this device has circleId 0 until the
 * server gives it one.
 */
public class GroupManager {

	public static final String TABLE = "circle";

	private static final String CREATE = "CREATE TABLE IF NOT EXISTS circle ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER, circleId INTEGER DEFAULT 0, "
			+ "creatorId INTEGER DEFAULT 0, title TEXT, name TEXT, groupType INTEGER DEFAULT 0, "
			+ "updateTime INTEGER DEFAULT 0, sessionType INTEGER DEFAULT 0, sourceFlag INTEGER DEFAULT 0, "
			+ "avatarPath TEXT, created INTEGER DEFAULT 0, unread INTEGER DEFAULT 0, background TEXT, "
			+ "data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT)";

	private static SQLiteDatabase open(Context context) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		db.execSQL(CREATE);
		return db;
	}

	private static String account() {
		return String.valueOf(AppState.getInstance().getUserId());
	}

	private static ChatGroup2 read(Cursor c) {
		ChatGroup2 g = new ChatGroup2();
		g.rowId = c.getLong(c.getColumnIndex("_id"));
		g.circleId = c.getLong(c.getColumnIndex("circleId"));
		g.creatorId = c.getLong(c.getColumnIndex("creatorId"));
		g.title = c.getString(c.getColumnIndex("title"));
		g.name = c.getString(c.getColumnIndex("name"));
		g.groupType = c.getInt(c.getColumnIndex("groupType"));
		g.updateTime = c.getLong(c.getColumnIndex("updateTime"));
		g.sessionType = c.getInt(c.getColumnIndex("sessionType"));
		g.sourceFlag = c.getInt(c.getColumnIndex("sourceFlag"));
		g.avatarPath = c.getString(c.getColumnIndex("avatarPath"));
		g.loadFromCursor(c);
		return g;
	}

	private static ContentValues values(ChatGroup2 g) {
		ContentValues v = new ContentValues();
		v.put("circleId", g.circleId);
		v.put("creatorId", g.creatorId);
		v.put("title", g.title);
		v.put("name", g.name);
		v.put("groupType", g.groupType);
		v.put("updateTime", g.updateTime);
		v.put("sessionType", g.sessionType);
		v.put("sourceFlag", g.sourceFlag);
		v.put("avatarPath", g.avatarPath);
		putNotification(v, g);
		return v;
	}

	private static void putNotification(ContentValues v, ChatGroup2 g) {
		v.put("data4", String.valueOf(g.alertMessage));
		v.put("data5", String.valueOf(g.groupMsgTone));
		v.put("data6", g.toneName);
		v.put("data7", String.valueOf(g.customToneFlag));
	}

	private static ArrayList<ChatGroup2> query(String where, String[] args, Context context) {
		ArrayList<ChatGroup2> groups = new ArrayList<ChatGroup2>();
		SQLiteDatabase db = open(context);
		Cursor c = null;
		try {
			c = db.query(TABLE, null, where, args, null, null, "_id");
			while (c.moveToNext()) {
				groups.add(read(c));
			}
		} finally {
			DatabaseUtil.close(db, c);
		}
		return groups;
	}

	private static int update(ContentValues v, String where, String[] args, Context context) {
		SQLiteDatabase db = open(context);
		try {
			return db.update(TABLE, v, where, args);
		} finally {
			DatabaseUtil.close(db, null);
		}
	}

	private static int delete(String where, String[] args, Context context) {
		SQLiteDatabase db = open(context);
		try {
			return db.delete(TABLE, where, args);
		} finally {
			DatabaseUtil.close(db, null);
		}
	}

	/** Adds a group with only its title; returns its row id. */
	public static long insertGroup(String title, int sourceFlag, Context context) {
		ContentValues v = new ContentValues();
		v.put("authorityId", account());
		v.put("title", title);
		v.put("sourceFlag", sourceFlag);
		SQLiteDatabase db = open(context);
		try {
			return db.insert(TABLE, null, v);
		} finally {
			DatabaseUtil.close(db, null);
		}
	}

	/** Writes the group to its row (by rowId), adding the row when it has none. */
	public static boolean saveGroup(ChatGroup2 group, Context context) {
		ContentValues v = values(group);
		if (group.rowId > 0 && update(v, "_id = ?", new String[]{String.valueOf(group.rowId)}, context) > 0) {
			return true;
		}
		v.put("authorityId", account());
		SQLiteDatabase db = open(context);
		try {
			long rowId = db.insert(TABLE, null, v);
			if (rowId != -1) {
				group.rowId = rowId;
			}
			return rowId != -1;
		} finally {
			DatabaseUtil.close(db, null);
		}
	}

	public static ChatGroup2 getGroup(long circleId, Context context) {
		ArrayList<ChatGroup2> groups = query("authorityId = ? and circleId = ?",
				new String[]{account(), String.valueOf(circleId)}, context);
		return groups.isEmpty() ? null : groups.get(0);
	}

	public static ChatGroup2 getChatGroup(long circleId, Context context) {
		return getGroup(circleId, context);
	}

	public static ChatGroup2 queryGroupContact(long circleId, Context context) {
		return getGroup(circleId, context);
	}

	public static boolean existsInDb(long circleId, Context context) {
		return getGroup(circleId, context) != null;
	}

	/** Writes the group's notification settings. */
	public static boolean saveGroupContact(String circleId, Context context, ChatGroup2 group) {
		ContentValues v = new ContentValues();
		putNotification(v, group);
		return update(v, "authorityId = ? and circleId = ?", new String[]{account(), circleId}, context) > 0;
	}

	public static boolean updateGroup(String circleId, Context context, ChatGroup2 group) {
		return saveGroupContact(circleId, context, group);
	}

	public static ArrayList<ChatGroup2> getGroups(Context context) {
		return query("authorityId = ?", new String[]{account()}, context);
	}

	public static ArrayList<ChatGroup2> loadGroups(Context context) {
		return getGroups(context);
	}

	/** The groups the server knows (circleId set), to match a choice of friends against. */
	public static ArrayList<ChatGroup2> loadGroupsForMatching(Context context) {
		return query("authorityId = ? and circleId != 0", new String[]{account()}, context);
	}

	public static void loadGroups(ChatGroupList list, Context context) {
		list.addAll(getGroups(context));
	}

	public static void removeGroup(ChatGroup2 group, Context context) {
		if (group.rowId > 0) {
			delete("_id = ?", new String[]{String.valueOf(group.rowId)}, context);
		} else {
			deleteGroupById(group.circleId, context);
		}
	}

	public static void deleteGroupById(long circleId, Context context) {
		delete("authorityId = ? and circleId = ?", new String[]{account(), String.valueOf(circleId)}, context);
	}

	/** Deletes every group of the account given; true when there was any. */
	public static boolean clearAllGroups(int authorityId, Context context) {
		return delete("authorityId = ?", new String[]{String.valueOf(authorityId)}, context) > 0;
	}

	public static void clearGroups(Context context) {
		delete("authorityId = ?", new String[]{account()}, context);
	}

	/** Deletes the groups of every account. */
	public static void deleteAllGroups(Context context) {
		delete(null, null, context);
	}

	public static void updateGroupAvatar(long circleId, String avatarPath, Context context) {
		ContentValues v = new ContentValues();
		v.put("avatarPath", avatarPath);
		update(v, "authorityId = ? and circleId = ?", new String[]{account(), String.valueOf(circleId)}, context);
	}

	public static void setChatBackground(Context context, long circleId, String path) {
		ContentValues v = new ContentValues();
		v.put("background", path);
		update(v, "authorityId = ? and circleId = ?", new String[]{account(), String.valueOf(circleId)}, context);
	}

	/** The group's chat background, or null for the default one. */
	public static String getChatBackground(Context context, long circleId) {
		SQLiteDatabase db = open(context);
		Cursor c = null;
		try {
			c = db.query(TABLE, new String[]{"background"}, "authorityId = ? and circleId = ?",
					new String[]{account(), String.valueOf(circleId)}, null, null, null);
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			DatabaseUtil.close(db, c);
		}
	}

	/** The group was created by this account and confirmed by the server. */
	public static void markGroupCreated(long circleId, Context context) {
		ContentValues v = new ContentValues();
		v.put("created", 1);
		update(v, "authorityId = ? and circleId = ?", new String[]{account(), String.valueOf(circleId)}, context);
	}

	public static void markCircleRead(long circleId, Context context) {
		ContentValues v = new ContentValues();
		v.put("unread", 0);
		update(v, "authorityId = ? and circleId = ?", new String[]{account(), String.valueOf(circleId)}, context);
	}

	/** Back to the default notification, tone and background for every group. */
	public static void resetGroupSettings(Context context) {
		ChatGroup2 defaults = new ChatGroup2();
		ContentValues v = new ContentValues();
		putNotification(v, defaults);
		v.putNull("background");
		update(v, "authorityId = ?", new String[]{account()}, context);
	}
}
