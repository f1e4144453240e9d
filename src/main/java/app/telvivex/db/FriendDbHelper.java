package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.core.AppState;
import app.util.Logger;

import ws.cysano.im.model.friends.Friend;

/**
 * The friends of each account, one row each in the friend table (schema in app.aeskey.db.Schema):
 * identity, names, photo, counters, the per-friend notification settings and the chat background.
 * Rows are keyed by the friend's kID within the account (authorityId).
 */
public class FriendDbHelper {

	public static final String TABLE = "friend";
	private static final String TAG = "FriendDbHelper";

	static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static String s(long value) {
		return String.valueOf(value);
	}

	private static String account() {
		return s(AppState.getInstance().getUserId());
	}

	static Friend fromCursor(Cursor c) {
		Friend f = new Friend();
		f.id = c.getInt(c.getColumnIndex("_id"));
		f.userId = c.getLong(c.getColumnIndex("userId"));
		f.kID = c.getLong(c.getColumnIndex("kID"));
		f.publicUserID = c.getLong(c.getColumnIndex("publicUserID"));
		f.authorityId = c.getInt(c.getColumnIndex("authorityId"));
		f.type = c.getInt(c.getColumnIndex("type"));
		f.flag = c.getInt(c.getColumnIndex("flag"));
		f.profileVersionCode = c.getInt(c.getColumnIndex("profileVersionCode"));
		f.nickName = c.getString(c.getColumnIndex("nickName"));
		f.reserveName = c.getString(c.getColumnIndex("reserveName"));
		f.displayName = c.getString(c.getColumnIndex("displayName"));
		f.sortKey = c.getString(c.getColumnIndex("sortKey"));
		f.number = c.getString(c.getColumnIndex("number"));
		f.publicKey = c.getString(c.getColumnIndex("publicKey"));
		f.additionalMsg = c.getString(c.getColumnIndex("additionalMsg"));
		f.phoId = c.getLong(c.getColumnIndex("phoId"));
		f.contactsId = c.getLong(c.getColumnIndex("contactsId"));
		f.isHidden = c.getInt(c.getColumnIndex("isHidden")) == 1;
		f.isInviteFriend = c.getInt(c.getColumnIndex("isInviteFriend")) == 1;
		f.isNew = c.getInt(c.getColumnIndex("isNew"));
		f.unReadMsg = c.getInt(c.getColumnIndex("unReadMsg"));
		f.unConCall = c.getInt(c.getColumnIndex("unConCall"));
		f.msgOn = c.getInt(c.getColumnIndex("msgOn"));
		f.incomeCallOn = c.getInt(c.getColumnIndex("incomeCallOn"));
		f.msgRingOn = c.getInt(c.getColumnIndex("msgRingOn"));
		f.incomeRing = c.getString(c.getColumnIndex("incomeRing"));
		f.sendReadAlert = c.getInt(c.getColumnIndex("sendReadAlert"));
		f.msgAlert = c.getString(c.getColumnIndex("msgAlert"));
		f.msgChoice = c.getInt(c.getColumnIndex("msgChoice"));
		f.incomeCall = c.getString(c.getColumnIndex("incomeCall"));
		f.incomeChoice = c.getInt(c.getColumnIndex("incomeChoice"));
		f.missedCall = c.getString(c.getColumnIndex("missedCall"));
		f.missedChoice = c.getInt(c.getColumnIndex("missedChoice"));
		return f;
	}

	static ContentValues toValues(Friend f) {
		ContentValues v = new ContentValues();
		v.put("userId", f.userId);
		v.put("kID", f.kID);
		v.put("publicUserID", f.publicUserID);
		v.put("authorityId", f.authorityId);
		v.put("type", f.type);
		v.put("flag", f.flag);
		v.put("profileVersionCode", f.profileVersionCode);
		v.put("nickName", f.nickName);
		v.put("reserveName", f.reserveName);
		v.put("displayName", f.displayName);
		v.put("sortKey", f.sortKey);
		v.put("number", f.number);
		v.put("publicKey", f.publicKey);
		v.put("additionalMsg", f.additionalMsg);
		v.put("phoId", f.phoId);
		v.put("contactsId", f.contactsId);
		v.put("isHidden", f.isHidden ? 1 : 0);
		v.put("isInviteFriend", f.isInviteFriend ? 1 : 0);
		v.put("isNew", f.isNew);
		v.put("unReadMsg", f.unReadMsg);
		v.put("unConCall", f.unConCall);
		v.put("msgOn", f.msgOn);
		v.put("incomeCallOn", f.incomeCallOn);
		v.put("msgRingOn", f.msgRingOn);
		v.put("incomeRing", f.incomeRing);
		v.put("sendReadAlert", f.sendReadAlert);
		v.put("msgAlert", f.msgAlert);
		v.put("msgChoice", f.msgChoice);
		v.put("incomeCall", f.incomeCall);
		v.put("incomeChoice", f.incomeChoice);
		v.put("missedCall", f.missedCall);
		v.put("missedChoice", f.missedChoice);
		return v;
	}

	static ArrayList<Friend> query(Context context, String where, String... args) {
		ArrayList<Friend> list = new ArrayList<Friend>();
		Cursor c = null;
		try {
			c = db(context).query(TABLE, null, where, args, null, null, "sortKey COLLATE NOCASE ASC");
			while (c.moveToNext()) {
				list.add(fromCursor(c));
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

	private static Friend first(Context context, String where, String... args) {
		ArrayList<Friend> list = query(context, where, args);
		return list.isEmpty() ? null : list.get(0);
	}

	static int update(Context context, ContentValues values, String where, String... args) {
		try {
			return db(context).update(TABLE, values, where, args);
		} catch (Exception e) {
			Logger.error(TAG, "update: " + e.getMessage());
			return 0;
		}
	}

	static int delete(Context context, String where, String... args) {
		try {
			return db(context).delete(TABLE, where, args);
		} catch (Exception e) {
			Logger.error(TAG, "delete: " + e.getMessage());
			return 0;
		}
	}

	/** The signed-in account's friend with this kID. */
	public static Friend queryFriend(long kID, Context context) {
		return first(context, "kID = ? AND authorityId = ?", s(kID), account());
	}

	public static Friend getFriend(long kID, Context context) {
		return queryFriend(kID, context);
	}

	/** The account's friends (not its invitation rows), sorted. */
	public static ArrayList<Friend> getFriendsOf(int authorityId, Context context) {
		return query(context, "authorityId = ? AND isInviteFriend = 0", s(authorityId));
	}

	/** The signed-in account's friend with this server user id. */
	public static Friend getFriendByUserId(long userId, Context context) {
		return first(context, "userId = ? AND authorityId = ?", s(userId), account());
	}

	public static Friend findFriend(long userId, Context context) {
		return getFriendByUserId(userId, context);
	}

	/** The row id of the signed-in account's friend with this kID, 0 if none. */
	public static int getFriendId(int kID, Context context) {
		Friend friend = queryFriend(kID, context);
		return friend != null ? friend.id : 0;
	}

	/** The account that has the friend with this kID, -1 if none. */
	public static int getLocalUserId(long kID, Context context) {
		Friend friend = first(context, "kID = ?", s(kID));
		return friend != null ? friend.authorityId : -1;
	}

	/** Writes the friend's fields to its row (kID within the friend's account). */
	public static int updateFriend(String kID, Friend friend, Context context) {
		int authority = friend.authorityId != 0 ? friend.authorityId : AppState.getInstance().getUserId();
		return update(context, toValues(friend), "kID = ? AND authorityId = ?", kID, s(authority));
	}

	/** The user has looked at the newly added friend. */
	public static int markFriendRead(long kID, Context context) {
		ContentValues v = new ContentValues();
		v.put("isNew", 0);
		return update(context, v, "kID = ? AND authorityId = ?", s(kID), account());
	}

	public static int clearNewFlag(long kID, Context context) {
		return markFriendRead(kID, context);
	}

	public static int markNotNew(long kID, Context context) {
		return markFriendRead(kID, context);
	}

	/** The chat background chosen for the chat with the friend of this user id, or null. */
	public static String getChatBackground(Context context, long userId) {
		Cursor c = null;
		try {
			c = db(context).query(TABLE, new String[]{"chatBackground"}, "userId = ? AND authorityId = ?",
					new String[]{s(userId), account()}, null, null, null);
			return c.moveToFirst() ? c.getString(0) : null;
		} catch (Exception e) {
			Logger.error(TAG, "getChatBackground: " + e.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static int setChatBackground(Context context, long userId, String path) {
		ContentValues v = new ContentValues();
		v.put("chatBackground", path);
		return update(context, v, "userId = ? AND authorityId = ?", s(userId), account());
	}

	/** The signed-in account's friends' notification settings and backgrounds back to default. */
	public static int resetFriendSettings(Context context) {
		ContentValues v = new ContentValues();
		v.put("msgOn", 0);
		v.put("incomeCallOn", 0);
		v.put("msgRingOn", 1);
		v.putNull("incomeRing");
		v.put("sendReadAlert", 1);
		v.putNull("msgAlert");
		v.put("msgChoice", 0);
		v.putNull("incomeCall");
		v.put("incomeChoice", 0);
		v.putNull("missedCall");
		v.put("missedChoice", 0);
		v.putNull("chatBackground");
		return update(context, v, "authorityId = ?", account());
	}

	/** Deletes every friend of every account. */
	public static int clearAll(Context context) {
		return delete(context, null);
	}

	public static int clearDatabase(Context context) {
		return clearAll(context);
	}
}
