package app.dao.cloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import app.aeskey.database.DatabaseManager;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.util.Logger;

/**
 * Reads the databases a cloud restore downloads: the restored main database is attached to the
 * cloud backup database as "restored"; a restored cloud database is read for its backup list.
 */
public class CloudDbHelper {

	private static final String TAG = "CloudDbHelper";

	/** Attaches the database file as "restored" to the cloud backup database (again if it was). */
	public static boolean attach(String path) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		DatabaseManager.init();
		SQLiteDatabase db = DatabaseManager.dbHelper.getWritableDatabase();
		try {
			db.execSQL("DETACH DATABASE restored");
		} catch (Exception e) {
			// was not attached
		}
		try {
			db.execSQL("ATTACH DATABASE ? AS restored", new Object[]{path});
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "attach: " + e.getMessage());
			return false;
		}
	}

	/** The database file has the table. */
	public static boolean hasTable(String path, String table) {
		SQLiteDatabase db = open(path);
		if (db == null) {
			return false;
		}
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
			return c.moveToFirst();
		} catch (Exception e) {
			Logger.error(TAG, "hasTable: " + e.getMessage());
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
	}

	/** The backup list (msg_bcl) of the database file. */
	public static ArrayList<CloudMsgItem> getMsgItems(String path) {
		ArrayList<CloudMsgItem> items = new ArrayList<CloudMsgItem>();
		SQLiteDatabase db = open(path);
		if (db == null) {
			return items;
		}
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM msg_bcl", null);
			while (c.moveToNext()) {
				items.add(new CloudMsgItem(c));
			}
		} catch (Exception e) {
			Logger.error(TAG, "getMsgItems: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return items;
	}

	private static SQLiteDatabase open(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			Logger.error(TAG, "open: " + e.getMessage());
			return null;
		}
	}
}
