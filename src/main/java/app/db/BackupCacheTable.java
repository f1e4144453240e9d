package app.db;

import app.aeskey.database.DatabaseManager;
import app.util.Logger;

/** The chat members kept for the cloud message backup (chatmember in the cloud backup database). */
public class BackupCacheTable {

	/** Empties the table. */
	public static void clear() {
		DatabaseManager.init();
		try {
			DatabaseManager.dbHelper.getWritableDatabase().delete("chatmember", null, null);
		} catch (Exception e) {
			Logger.error("BackupCacheTable", "clear: " + e.getMessage());
		}
	}
}
