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
 * The AES keys of the accounts and chats, one row each in the aeskey table (schema in
 * app.aeskey.db.Schema): the key's name (account), the key encrypted locally (key) and the id it
 * is encrypted with (keySize).
 */
public class KeyDatabase {

	public static final String TABLE = "aeskey";
	private static final String TAG = "KeyDatabase";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	public static KeyEntry getKeyRecord(String account, Context context) {
		Cursor c = null;
		try {
			c = db(context).query(TABLE, new String[]{"key", "keySize"}, "account = ?", new String[]{account}, null,
					null, "_id DESC", "1");
			if (!c.moveToFirst()) {
				return null;
			}
			KeyEntry entry = new KeyEntry();
			entry.encryptedKey = c.getBlob(0);
			entry.keySize = c.getInt(1);
			return entry;
		} catch (Exception e) {
			Logger.error(TAG, "getKeyRecord: " + e.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Stores the key under the name, replacing the one there. */
	public static boolean saveKeyRecord(String account, KeyEntry entry, Context context) {
		ContentValues v = new ContentValues();
		v.put("account", account);
		v.put("key", entry.encryptedKey);
		v.put("keySize", entry.keySize);
		try {
			SQLiteDatabase db = db(context);
			db.delete(TABLE, "account = ?", new String[]{account});
			return db.insert(TABLE, null, v) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "saveKeyRecord: " + e.getMessage());
			return false;
		}
	}

	public static void deleteRecordByKey(String account, Context context) {
		delete("account = ?", account, context);
	}

	public static void deleteRecordById(String id, Context context) {
		delete("_id = ?", id, context);
	}

	private static void delete(String where, String arg, Context context) {
		try {
			db(context).delete(TABLE, where, new String[]{arg});
		} catch (Exception e) {
			Logger.error(TAG, "delete: " + e.getMessage());
		}
	}

	/** Every stored key, by name. */
	public static Map<String, KeyEntry> loadAllKeys(Context context) {
		Map<String, KeyEntry> map = new HashMap<String, KeyEntry>();
		Cursor c = null;
		try {
			c = db(context).query(TABLE, new String[]{"account", "key", "keySize"}, null, null, null, null, "_id ASC");
			while (c.moveToNext()) {
				KeyEntry entry = new KeyEntry();
				entry.encryptedKey = c.getBlob(1);
				entry.keySize = c.getInt(2);
				map.put(c.getString(0), entry);
			}
		} catch (Exception e) {
			Logger.error(TAG, "loadAllKeys: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return map;
	}

	/** Every stored key, by name, for a backup. */
	public static Map<String, StoredKey> loadAll(Context context) {
		Map<String, StoredKey> map = new HashMap<String, StoredKey>();
		for (Map.Entry<String, KeyEntry> entry : loadAllKeys(context).entrySet()) {
			StoredKey key = new StoredKey();
			key.encryptedKey = entry.getValue().encryptedKey;
			key.keyVersion = entry.getValue().keySize;
			map.put(entry.getKey(), key);
		}
		return map;
	}
}
