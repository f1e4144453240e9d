package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import app.crypto.KeyEntry;
import app.crypto.StoredKey;
import app.util.Logger;

/**
 * The RSA keys: the account's own pair ("mypubkey", "myprikey") and the friends' public keys (by
 * the friend's id), one row each in the rsakey table (schema in app.aeskey.db.Schema).
 */
public class KeyDiagnostics {

	public static final String TABLE = "rsakey";
	private static final String TAG = "KeyDiagnostics";

	/** The database the keys are in. */
	public static SQLiteDatabase open(Context context) {
		return db(context);
	}

	static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	/** Every stored key, by name. */
	public static Map<String, KeyEntry> readAllKeys(Context context) {
		Map<String, KeyEntry> map = new HashMap<String, KeyEntry>();
		Cursor c = null;
		try {
			c = db(context).query(TABLE, new String[]{"name", "data", "keyVersion"}, null, null, null, null, "_id ASC");
			while (c.moveToNext()) {
				KeyEntry entry = new KeyEntry();
				entry.encryptedKey = c.getBlob(1);
				entry.keySize = c.getInt(2);
				map.put(c.getString(0), entry);
			}
		} catch (Exception e) {
			Logger.error(TAG, "readAllKeys: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return map;
	}

	/** Adds a key under the name; false when the row could not be written. */
	public static boolean addKey(String name, KeyEntry entry, Context context) {
		return insert(name, null, entry.encryptedKey, entry.keySize, context);
	}

	/** Stores the key under the name, replacing the one there. */
	public static boolean saveKey(String name, KeyEntry entry, Context context) {
		deleteKey(name, context);
		return addKey(name, entry, context);
	}

	public static boolean insert(String name, String phone, byte[] data, int version, Context context) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("phone", phone);
		v.put("data", data);
		v.put("keyVersion", version);
		try {
			return db(context).insert(TABLE, null, v) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "insert: " + e.getMessage());
			return false;
		}
	}

	public static void deleteKey(String name, Context context) {
		try {
			db(context).delete(TABLE, "name = ?", new String[]{name});
		} catch (Exception e) {
			Logger.error(TAG, "deleteKey: " + e.getMessage());
		}
	}

	public static int getKeyCount(String name, Context context) {
		Cursor c = null;
		try {
			c = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE name = ?", new String[]{name});
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			Logger.error(TAG, "getKeyCount: " + e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Tries to add the key again and tells how that went, for the log. */
	public static String describe(String name, StoredKey key, Context context) {
		try {
			ContentValues v = new ContentValues();
			v.put("name", name);
			v.put("data", key.encryptedKey);
			v.put("keyVersion", key.keyVersion);
			long row = db(context).insertOrThrow(TABLE, null, v);
			return "row " + row + ", " + getKeyCount(name, context) + " key(s) named " + name;
		} catch (Exception e) {
			return e.getClass().getSimpleName() + ": " + e.getMessage();
		}
	}
}
