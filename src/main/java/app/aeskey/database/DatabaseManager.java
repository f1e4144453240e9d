package app.aeskey.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.aeskey.db.DatabaseHelper;

import ws.cysano.im.ui.KexinApp;

/**
 * The message backup database, MSGCloud.db (msg_bcl, chatmember, ...), for callers without a
 * Context: init opens it with the application's context.
 */
public class DatabaseManager {

	public static DatabaseHelper dbHelper;
	/** The same helper as dbHelper. */
	public static DatabaseHelper instance;

	public static synchronized void init() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(KexinApp.getInstance(), DatabaseHelper.CLOUD_DB);
			instance = dbHelper;
		}
	}

	public static void closeDatabase(SQLiteDatabase db, Cursor cursor) {
		DatabaseHelper.closeQuietly(db, cursor);
	}
}
