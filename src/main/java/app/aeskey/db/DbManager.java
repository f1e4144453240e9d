package app.aeskey.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The backup content list, BCL.db: init opens it as helper. */
public class DbManager {

	public static DatabaseHelper helper;

	public static synchronized void init(Context context) {
		if (helper == null) {
			helper = new DatabaseHelper(DatabaseHelper.appContext(context), DatabaseHelper.CONTENT_DB);
		}
	}

	public static void close(SQLiteDatabase db, Cursor cursor) {
		DatabaseHelper.closeQuietly(db, cursor);
	}
}
