package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;

import app.core.AppState;
import app.group.GroupRequestInfo;
import app.util.Logger;

/**
 * The circles' members (kind "member", keyed by circleId and memberId) and the requests and
 * recommendations to join them (kind "request", keyed by circleId and friendId; found again by
 * their row id, recommendId), one row each in the friendrelation table (schema in
 * app.aeskey.db.Schema). The GroupRequestInfo itself is kept whole in the data column: its public
 * fields as JSON, so every field the group screens set comes back.
 */
public class FriendRelationDao {

	public static final String TABLE = "friendrelation";
	private static final String TAG = "FriendRelationDao";
	private static final String MEMBER = "member";
	private static final String REQUEST = "request";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static String s(long value) {
		return String.valueOf(value);
	}

	// ---- the GroupRequestInfo's fields

	private static long number(GroupRequestInfo info, String name) {
		try {
			Object value = info.getClass().getField(name).get(info);
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
		} catch (Exception e) {
			return 0;
		}
	}

	private static void setNumber(GroupRequestInfo info, String name, long value) {
		try {
			Field field = info.getClass().getField(name);
			if (field.getType() == int.class) {
				field.setInt(info, (int) value);
			} else if (field.getType() == long.class) {
				field.setLong(info, value);
			} else if (field.getType() == String.class) {
				field.set(info, String.valueOf(value));
			}
		} catch (Exception e) {
			// the field is not there
		}
	}

	private static String toJson(GroupRequestInfo info) {
		JSONObject json = new JSONObject();
		for (Field field : info.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				Object value = field.get(info);
				if (value == null || value instanceof Number || value instanceof String || value instanceof Boolean) {
					json.put(field.getName(), value == null ? JSONObject.NULL : value);
				}
			} catch (Exception e) {
				Logger.error(TAG, "toJson: " + e.getMessage());
			}
		}
		return json.toString();
	}

	private static GroupRequestInfo fromJson(String text) {
		GroupRequestInfo info = new GroupRequestInfo();
		try {
			JSONObject json = new JSONObject(text);
			Iterator<String> names = json.keys();
			while (names.hasNext()) {
				String name = names.next();
				Field field;
				try {
					field = info.getClass().getField(name);
				} catch (NoSuchFieldException e) {
					continue;
				}
				if (json.isNull(name)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class) {
					field.setInt(info, json.getInt(name));
				} else if (type == long.class) {
					field.setLong(info, json.getLong(name));
				} else if (type == boolean.class) {
					field.setBoolean(info, json.getBoolean(name));
				} else if (type == double.class) {
					field.setDouble(info, json.getDouble(name));
				} else if (type == String.class) {
					field.set(info, json.getString(name));
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "fromJson: " + e.getMessage());
		}
		return info;
	}

	// ---- rows

	private static ArrayList<GroupRequestInfo> query(Context context, String where, String... args) {
		ArrayList<GroupRequestInfo> list = new ArrayList<GroupRequestInfo>();
		Cursor c = null;
		try {
			c = db(context).query(TABLE, new String[]{"_id", "kind", "status", "data"}, where, args, null, null, "_id ASC");
			while (c.moveToNext()) {
				GroupRequestInfo info = fromJson(c.getString(3));
				setNumber(info, "status", c.getInt(2));
				if (REQUEST.equals(c.getString(1))) {
					setNumber(info, "recommendId", c.getLong(0));
				}
				list.add(info);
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

	private static GroupRequestInfo first(Context context, String where, String... args) {
		ArrayList<GroupRequestInfo> list = query(context, where, args);
		return list.isEmpty() ? null : list.get(0);
	}

	private static ContentValues values(GroupRequestInfo info, String kind, String keyField) {
		ContentValues v = new ContentValues();
		v.put("kind", kind);
		v.put("authorityId", AppState.getInstance().getUserId());
		v.put("circleId", number(info, "circleId"));
		v.put("otherId", number(info, keyField));
		v.put("status", number(info, "status"));
		v.put("data", toJson(info));
		return v;
	}

	private static int update(Context context, ContentValues v, String where, String... args) {
		try {
			return db(context).update(TABLE, v, where, args);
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

	private static long insert(Context context, ContentValues v) {
		try {
			return db(context).insert(TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "insert: " + e.getMessage());
			return -1;
		}
	}

	// ---- members

	public static GroupRequestInfo findFriendRelation(long circleId, long memberId, Context context) {
		return first(context, "kind = ? AND circleId = ? AND otherId = ?", MEMBER, s(circleId), s(memberId));
	}

	public static long insertFriendRelation(GroupRequestInfo member, Context context) {
		return insert(context, values(member, MEMBER, "memberId"));
	}

	/** Writes the member's row, adding it when there is none. */
	public static void updateFriendRelation(GroupRequestInfo member, Context context) {
		if (update(context, values(member, MEMBER, "memberId"), "kind = ? AND circleId = ? AND otherId = ? AND authorityId = ?", MEMBER,
				s(number(member, "circleId")), s(number(member, "memberId")),
				String.valueOf(AppState.getInstance().getUserId())) == 0) {
			insertFriendRelation(member, context);
		}
	}

	public static int deleteFriendRelation(long circleId, long memberId, Context context) {
		return delete(context, "kind = ? AND circleId = ? AND otherId = ?", MEMBER, s(circleId), s(memberId));
	}

	public static int removeFriendRelation(long circleId, long memberId, Context context) {
		return deleteFriendRelation(circleId, memberId, context);
	}

	public static int removeRelation(long circleId, long memberId, Context context) {
		return deleteFriendRelation(circleId, memberId, context);
	}

	/** The ids of the members of the account's circles. */
	public static ArrayList<Long> getRelatedUserIds(int userId, Context context) {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor c = null;
		try {
			c = db(context).query(TABLE, new String[]{"otherId"}, "kind = ? AND authorityId = ?",
					new String[]{MEMBER, String.valueOf(userId)}, null, null, null);
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		} catch (Exception e) {
			Logger.error(TAG, "getRelatedUserIds: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ids;
	}

	// ---- requests

	/** The requests to join the circle. */
	public static ArrayList<GroupRequestInfo> getRequests(long circleId, Context context) {
		return query(context, "kind = ? AND circleId = ?", REQUEST, s(circleId));
	}

	public static ArrayList<GroupRequestInfo> loadGroupRequests(long circleId, Context context) {
		return getRequests(circleId, context);
	}

	/** How many requests to join the circle were not seen yet. */
	public static int countRequests(long circleId, Context context) {
		Cursor c = null;
		try {
			c = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE kind = ? AND circleId = ? AND readFlag = 0",
					new String[]{REQUEST, s(circleId)});
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			Logger.error(TAG, "countRequests: " + e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static void markRequestsRead(long circleId, Context context) {
		ContentValues v = new ContentValues();
		v.put("readFlag", 1);
		update(context, v, "kind = ? AND circleId = ?", REQUEST, s(circleId));
	}

	public static GroupRequestInfo findRequest(int recommendId, Context context) {
		return first(context, "kind = ? AND _id = ?", REQUEST, s(recommendId));
	}

	public static GroupRequestInfo findRecommend(int recommendId, Context context) {
		return findRequest(recommendId, context);
	}

	/** Writes the request's row (found by circle and friend), adding it when there is none. */
	public static void saveRequest(GroupRequestInfo request, Context context) {
		ContentValues v = values(request, REQUEST, "friendId");
		if (update(context, v, "kind = ? AND circleId = ? AND otherId = ?", REQUEST, s(number(request, "circleId")),
				s(number(request, "friendId"))) == 0) {
			v.put("readFlag", 0);
			long id = insert(context, v);
			if (id > 0) {
				setNumber(request, "recommendId", id);
			}
		}
	}

	public static void updateRequest(GroupRequestInfo request, Context context) {
		saveRequest(request, context);
	}

	public static int removeRequest(long circleId, long friendId, Context context) {
		return delete(context, "kind = ? AND circleId = ? AND otherId = ?", REQUEST, s(circleId), s(friendId));
	}

	public static int deleteGroupRequests(long circleId, Context context) {
		return delete(context, "kind = ? AND circleId = ?", REQUEST, s(circleId));
	}

	/** The account left the circle: its members and requests go. */
	public static int deleteByCircle(long circleId, long userId, Context context) {
		return delete(context, "circleId = ? AND authorityId = ?", s(circleId), s(AppState.getInstance().getUserId()));
	}
}
