package app.aeskey.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.util.Logger;

/**
 * Reads and writes the "setting" table (key, value, time) of a database file given by its path,
 * such as a kexin.db being restored, without opening it as the app's database. A missing file or
 * key reads as 0 / false.
 */
public class DbUtils {

	public static String readString(String key, String dbPath) {
		if (dbPath == null || !new File(dbPath).exists()) {
			return null;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.query("setting", new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			Logger.error("DbUtils", "read " + key + " failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	public static boolean writeString(String key, String value, String dbPath) {
		if (dbPath == null || !new File(dbPath).exists()) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			values.put("time", String.valueOf(System.currentTimeMillis()));
			db.delete("setting", "key = ?", new String[]{key});
			return db.insert("setting", null, values) != -1;
		} catch (Exception e) {
			Logger.error("DbUtils", "write " + key + " failed: " + e);
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public static int readInt(String key, String dbPath) {
		try {
			return Integer.parseInt(readString(key, dbPath));
		} catch (Exception e) {
			return 0;
		}
	}

	public static long readLong(String key, String dbPath) {
		try {
			return Long.parseLong(readString(key, dbPath));
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean readBoolean(String key, String dbPath) {
		return "true".equals(readString(key, dbPath));
	}

	public static boolean writeInt(String key, int value, String dbPath) {
		return writeString(key, String.valueOf(value), dbPath);
	}

	public static boolean writeLong(String key, long value, String dbPath) {
		return writeString(key, String.valueOf(value), dbPath);
	}

	/** A restore or backup state kept in the database being restored. */
	public static int getIntValue(String key, String dbPath) {
		return readInt(key, dbPath);
	}

	public static int getIntSetting(String key, String dbPath) {
		return readInt(key, dbPath);
	}

	public static int getDbStatus(String key, String dbPath) {
		return readInt(key, dbPath);
	}

	public static int queryDbState(String key, String dbPath) {
		return readInt(key, dbPath);
	}
}
