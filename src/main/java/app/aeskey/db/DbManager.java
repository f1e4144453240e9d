package app.aeskey.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The cloud backup database for the backup content list: init opens it as helper. */
public class DbManager {

	public static DatabaseHelper helper;

	public static synchronized void init(Context context) {
		if (helper == null) {
			DatabaseHelper.initialize(context);
			helper = DatabaseHelper.instance;
		}
	}

	public static void close(SQLiteDatabase db, Cursor cursor) {
		DatabaseHelper.closeQuietly(db, cursor);
	}
}
