package app.aeskey.cloud;

import android.database.sqlite.SQLiteDatabase;

import app.aeskey.database.DatabaseManager;

/**
 * The cloud backup database (MSGCloud.db) as the backup and restore steps see it: its upload
 * lists (msg_bcl, the message files; chatmember, the chats' members) can be emptied, and the
 * database closed when a run ends.
 */
public class CloudUploadDb {

	private static final CloudUploadDb INSTANCE = new CloudUploadDb();

	public static CloudUploadDb getInstance() {
		return INSTANCE;
	}

	/** Empties the upload lists. */
	public synchronized void clear() {
		DatabaseManager.init();
		SQLiteDatabase db = DatabaseManager.dbHelper.getWritableDatabase();
		try {
			db.delete("msg_bcl", null, null);
			db.delete("chatmember", null, null);
		} finally {
			DatabaseManager.closeDatabase(db, null);
		}
	}

	/** Closes the database; the next use opens it again. */
	public synchronized void close() {
		if (DatabaseManager.dbHelper != null) {
			DatabaseManager.dbHelper.close();
		}
	}
}
