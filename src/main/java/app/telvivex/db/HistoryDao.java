package app.telvivex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.util.Logger;

import ws.cysano.im.telvivex.bean.HistoryBean;

/**
 * The calls made and received with the private numbers, one row each in the tb_private_history
 * table: the owner (userId: the account's id or its private number), the peer (alias) and
 * number stored encrypted (HistoryBean.encryptPhone), the call's times and type (sortOrder, 0 a
 * missed call). A missed call counts as unread until resetCallCount.
 */
public class HistoryDao {

	public static final String TABLE = "tb_private_history";
	private static final String TAG = "HistoryDao";

	private static SQLiteDatabase db() {
		return DatabaseUtil.getHelper(null).getWritableDatabase();
	}

	/** Stores one call of the owner. */
	public static boolean saveHistory(String userId, HistoryBean bean) {
		ContentValues v = new ContentValues();
		v.put("userId", userId);
		v.put("alias", bean.encryptPhone(userId, bean.alias));
		v.put("number", bean.encryptPhone(userId, bean.number));
		v.put("areaCode", bean.areaCode);
		v.put("countryCode", bean.countryCode);
		v.put("displayName", bean.displayName);
		v.put("startTime", bean.startTime);
		v.put("endTime", bean.endTime);
		v.put("duration", bean.duration);
		v.put("sortOrder", bean.sortOrder);
		v.put("status", bean.status);
		v.put("starred", bean.starred ? 1 : 0);
		v.put("unread", bean.sortOrder == 0 ? 1 : 0);
		try {
			long id = db().insert(TABLE, null, v);
			bean.id = (int) id;
			return id > 0;
		} catch (Exception e) {
			Logger.error(TAG, "saveHistory: " + e.getMessage());
			return false;
		}
	}

	/** The owner's calls, newest first; with alias, only those with that peer. */
	private static List<HistoryBean> calls(String userId, String alias) {
		List<HistoryBean> list = new ArrayList<HistoryBean>();
		Cursor c = null;
		try {
			c = db().query(TABLE, null, "userId = ?", new String[]{userId}, null, null, "endTime DESC, _id DESC");
			while (c.moveToNext()) {
				HistoryBean bean = new HistoryBean();
				bean.id = c.getInt(c.getColumnIndex("_id"));
				bean.alias = bean.decryptPhone(userId, c.getString(c.getColumnIndex("alias")));
				if (alias != null && !alias.equals(bean.alias)) {
					continue;
				}
				bean.number = bean.decryptPhone(userId, c.getString(c.getColumnIndex("number")));
				bean.areaCode = c.getInt(c.getColumnIndex("areaCode"));
				bean.countryCode = c.getInt(c.getColumnIndex("countryCode"));
				bean.displayName = c.getString(c.getColumnIndex("displayName"));
				bean.startTime = c.getLong(c.getColumnIndex("startTime"));
				bean.endTime = c.getLong(c.getColumnIndex("endTime"));
				bean.duration = c.getInt(c.getColumnIndex("duration"));
				bean.sortOrder = c.getInt(c.getColumnIndex("sortOrder"));
				bean.status = c.getInt(c.getColumnIndex("status"));
				bean.starred = c.getInt(c.getColumnIndex("starred")) == 1;
				bean.callCount = c.getInt(c.getColumnIndex("unread"));
				bean.lastUsedTime = bean.endTime;
				list.add(bean);
			}
		} catch (Exception e) {
			Logger.error(TAG, "calls: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** Every call of the owner with the peer, newest first. */
	public static List<HistoryBean> queryHistoryByNumber(String userId, String alias) {
		return calls(userId, alias);
	}

	/**
	 * The newest call with each peer, newest first, at most limit of them (all for limit 0 or
	 * less); callCount is the peer's unread missed calls.
	 */
	public static List<HistoryBean> findHistory(String userId, int limit) {
		LinkedHashMap<String, HistoryBean> latest = new LinkedHashMap<String, HistoryBean>();
		for (HistoryBean bean : calls(userId, null)) {
			HistoryBean first = latest.get(bean.alias);
			if (first == null) {
				latest.put(bean.alias, bean);
			} else {
				first.callCount += bean.callCount;
			}
		}
		List<HistoryBean> list = new ArrayList<HistoryBean>(latest.values());
		return limit > 0 && list.size() > limit ? new ArrayList<HistoryBean>(list.subList(0, limit)) : list;
	}

	public static List<HistoryBean> findRecentHistory(String userId, int limit) {
		return findHistory(userId, limit);
	}

	/** How many calls the owner has with the peer. */
	public static int countHistory(String userId, String alias) {
		return calls(userId, alias).size();
	}

	/** How many missed calls of the owner are unread. */
	public static int countByUserKey(String userId) {
		int count = 0;
		for (HistoryBean bean : calls(userId, null)) {
			count += bean.callCount;
		}
		return count;
	}

	/** The peer's missed calls were seen. */
	public static void resetCallCount(String userId, String alias) {
		ContentValues v = new ContentValues();
		v.put("unread", 0);
		for (HistoryBean bean : calls(userId, alias)) {
			update(v, bean.id);
		}
	}

	private static void update(ContentValues v, int id) {
		try {
			db().update(TABLE, v, "_id = ?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			Logger.error(TAG, "update: " + e.getMessage());
		}
	}

	// ---- deleting

	private static boolean delete(String where, String... args) {
		try {
			return db().delete(TABLE, where, args) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "delete: " + e.getMessage());
			return false;
		}
	}

	/** Deletes the owner's calls with the peer. */
	public static boolean deleteHistory(String userId, String alias) {
		boolean deleted = false;
		for (HistoryBean bean : calls(userId, alias)) {
			deleted |= deleteHistoryById(bean.id);
		}
		return deleted;
	}

	public static boolean deleteHistoryEntry(String userId, String alias) {
		return deleteHistory(userId, alias);
	}

	public static boolean deleteHistoryItem(String userId, String alias) {
		return deleteHistory(userId, alias);
	}

	public static boolean deleteHistoryRecord(String userId, String alias) {
		return deleteHistory(userId, alias);
	}

	public static boolean deleteHistoryByNumber(String userId, String alias) {
		return deleteHistory(userId, alias);
	}

	public static boolean deleteHistoryById(int id) {
		return delete("_id = ?", String.valueOf(id));
	}

	/** Deletes every call of the owner. */
	public static boolean deleteHistory(String userId) {
		return delete("userId = ?", userId);
	}

	public static boolean deleteAllHistory(String userId) {
		return deleteHistory(userId);
	}

	public static boolean deleteHistoryByUser(String userId) {
		return deleteHistory(userId);
	}

	/** Deletes every call of every owner. */
	public static boolean deleteAllHistory() {
		return delete(null);
	}

	public static boolean clearAll() {
		return deleteAllHistory();
	}
}
