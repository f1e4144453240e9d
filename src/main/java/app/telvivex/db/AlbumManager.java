package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.core.lib.model.album.AlbumTempData;
import app.main.core.model.album.AlbumInfo;
import app.util.Logger;

/**
 * The albums of the vault, one row each in the album table (schema in app.aeskey.db.Schema): the
 * user's own (type 1 photos, 4 videos) and those received in chats (type 2, ownerId the chat's
 * peer). authorityId is the account; the name is stored encrypted with the account's id. The
 * album cursors hold, by position: 0 id, 1 order, 2 encrypted name, 3 cover path, 4 number of
 * items, 5 default flag.
 */
public class AlbumManager {

	public static final String TABLE = "album";
	private static final String TAG = "AlbumManager";
	private static final String CURSOR_COLUMNS = "_id, orderId, name, path,"
			+ " (SELECT COUNT(*) FROM albumdata d WHERE d.aId = album._id), defaultFlag";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static int account() {
		return AppState.getInstance().getUserId();
	}

	private static ContentValues toValues(AlbumInfo info) {
		int authority = info.userId != 0 ? info.userId : account();
		ContentValues v = new ContentValues();
		v.put("authorityId", authority);
		v.put("name", new LocalCrypto().encryptTextWithId(info.name, authority));
		v.put("type", info.type);
		v.put("flag", info.flag);
		v.put("status", info.status);
		v.put("state", info.state);
		v.put("defaultFlag", info.defaultFlag);
		v.put("orderId", info.orderId);
		v.put("ownerId", info.ownerId);
		v.put("peerId", info.peerId);
		v.put("peerType", info.peerType);
		return v;
	}

	private static ArrayList<AlbumInfo> query(Context context, String where, String... args) {
		ArrayList<AlbumInfo> list = new ArrayList<AlbumInfo>();
		Cursor c = null;
		LocalCrypto crypto = new LocalCrypto();
		try {
			c = db(context).query(TABLE, null, where, args, null, null, "orderId ASC, _id ASC");
			while (c.moveToNext()) {
				AlbumInfo info = new AlbumInfo();
				info.id = c.getInt(c.getColumnIndex("_id"));
				info.userId = c.getInt(c.getColumnIndex("authorityId"));
				info.name = crypto.decryptTextWithId(c.getString(c.getColumnIndex("name")), info.userId);
				info.type = c.getInt(c.getColumnIndex("type"));
				info.flag = c.getInt(c.getColumnIndex("flag"));
				info.status = c.getInt(c.getColumnIndex("status"));
				info.state = c.getInt(c.getColumnIndex("state"));
				info.defaultFlag = c.getInt(c.getColumnIndex("defaultFlag"));
				info.orderId = c.getInt(c.getColumnIndex("orderId"));
				info.ownerId = c.getLong(c.getColumnIndex("ownerId"));
				info.peerId = c.getLong(c.getColumnIndex("peerId"));
				info.peerType = c.getInt(c.getColumnIndex("peerType"));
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

	// ---- adding

	/** Stores a new album; sets and returns its id. */
	public static int insertAlbum(AlbumInfo info, Context context) {
		try {
			long id = db(context).insert(TABLE, null, toValues(info));
			info.id = id > 0 ? (int) id : 0;
		} catch (Exception e) {
			Logger.error(TAG, "insertAlbum: " + e.getMessage());
		}
		return info.id;
	}

	public static int addAlbum(AlbumInfo info, Context context) {
		return insertAlbum(info, context);
	}

	/** Writes the album's row, adding it when it is new. */
	public static int saveAlbumInfo(AlbumInfo info, Context context) {
		if (info.id > 0) {
			try {
				if (db(context).update(TABLE, toValues(info), "_id = ?", new String[]{String.valueOf(info.id)}) > 0) {
					return info.id;
				}
			} catch (Exception e) {
				Logger.error(TAG, "saveAlbumInfo: " + e.getMessage());
			}
		}
		return insertAlbum(info, context);
	}

	public static int saveAlbum(AlbumInfo info, Context context) {
		return saveAlbumInfo(info, context);
	}

	/** Stores the received album of a friend; sets its id. */
	public static int insertAlbum(AlbumTempData data, Context context) {
		ContentValues v = new ContentValues();
		v.put("authorityId", account());
		v.put("type", data.type);
		v.put("state", data.state);
		v.put("ownerId", data.friendKexinId);
		v.put("msgId", data.msgId);
		try {
			long id = db(context).insert(TABLE, null, v);
			data.id = id > 0 ? (int) id : 0;
		} catch (Exception e) {
			Logger.error(TAG, "insertAlbum: " + e.getMessage());
		}
		return data.id;
	}

	// ---- finding

	/** The received album (type 2) of the chat peer, or null. */
	public static AlbumInfo getAlbumInfo(String msgId, long ownerId, Context context) {
		ArrayList<AlbumInfo> list = query(context, "type = 2 AND ownerId = ? AND authorityId = ?",
				String.valueOf(ownerId), String.valueOf(account()));
		return list.isEmpty() ? null : list.get(0);
	}

	/** The account's received albums. */
	public static ArrayList<AlbumInfo> getAlbumInfoList(String msgId, String userId, Context context) {
		return query(context, "type = 2 AND authorityId = ?", userId);
	}

	/** The received album of the friend with the message, or null. */
	public static AlbumTempData getAlbumDataByMsgId(String msgId, long friendKexinId, Context context) {
		Cursor c = null;
		try {
			c = db(context).query(TABLE, null, "ownerId = ? AND msgId = ? AND type = 2",
					new String[]{String.valueOf(friendKexinId), msgId}, null, null, "_id ASC");
			if (!c.moveToFirst()) {
				return null;
			}
			AlbumTempData data = new AlbumTempData();
			data.id = c.getInt(c.getColumnIndex("_id"));
			data.msgId = c.getString(c.getColumnIndex("msgId"));
			data.type = c.getInt(c.getColumnIndex("type"));
			data.friendKexinId = c.getLong(c.getColumnIndex("ownerId"));
			data.state = c.getInt(c.getColumnIndex("state"));
			return data;
		} catch (Exception e) {
			Logger.error(TAG, "getAlbumDataByMsgId: " + e.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The id of the account's first album of the type, 0 if none. */
	public static int getAlbumId(String userId, int type, Context context) {
		ArrayList<AlbumInfo> list = query(context, "type = ? AND authorityId = ?", String.valueOf(type), userId);
		return list.isEmpty() ? 0 : list.get(0).id;
	}

	/** The id of the account's first album of the type, made when there is none. */
	public static int findOrCreateId(String userId, int type, Context context) {
		int id = getAlbumId(userId, type, context);
		if (id == 0) {
			AlbumInfo info = new AlbumInfo();
			info.type = type;
			info.userId = Integer.parseInt(userId);
			info.ownerId = info.userId;
			info.name = type == 1 ? "Default Album" : "Default Video Album";
			info.defaultFlag = 1;
			info.status = 1;
			id = insertAlbum(info, context);
		}
		return id;
	}

	/** The signed-in account has an album of the type. */
	public static boolean hasAlbum(Context context, int type) {
		return getAlbumId(String.valueOf(account()), type, context) != 0;
	}

	/** The account's albums of the type, as a cursor (see the class comment); the caller closes it. */
	public static Cursor queryAlbums(String type, String userId, Context context) {
		try {
			return db(context).rawQuery("SELECT " + CURSOR_COLUMNS + " FROM " + TABLE
					+ " WHERE type = ? AND authorityId = ? ORDER BY orderId ASC, _id ASC", new String[]{type, userId});
		} catch (Exception e) {
			Logger.error(TAG, "queryAlbums: " + e.getMessage());
			return null;
		}
	}

	public static Cursor getPhotoAlbums(String type, String userId, Context context) {
		return queryAlbums(type, userId, context);
	}

	public static Cursor getVideoAlbums(String type, String userId, Context context) {
		return queryAlbums(type, userId, context);
	}

	public static Cursor queryAlbumsByType(String type, String userId, Context context) {
		return queryAlbums(type, userId, context);
	}

	// ---- changing

	public static void renameAlbum(String name, int id, Context context) {
		ContentValues v = new ContentValues();
		v.put("name", new LocalCrypto().encryptTextWithId(name, account()));
		try {
			db(context).update(TABLE, v, "_id = ?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			Logger.error(TAG, "renameAlbum: " + e.getMessage());
		}
	}

	public static void removeAlbumById(int id, Context context) {
		try {
			db(context).delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			Logger.error(TAG, "removeAlbumById: " + e.getMessage());
		}
	}

	public static void deleteAlbum(int id, Context context) {
		removeAlbumById(id, context);
	}

	public static void removeAlbumData(int id, Context context) {
		removeAlbumById(id, context);
	}
}
