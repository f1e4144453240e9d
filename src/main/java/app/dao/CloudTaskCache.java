package app.dao;

import app.aeskey.database.DatabaseManager;
import app.util.Logger;

/** The queue of the cloud message backup (msg_bcl in the cloud backup database). */
public class CloudTaskCache {

	/** Empties the queue. */
	public static void clear() {
		DatabaseManager.init();
		try {
			DatabaseManager.dbHelper.getWritableDatabase().delete("msg_bcl", null, null);
		} catch (Exception e) {
			Logger.error("CloudTaskCache", "clear: " + e.getMessage());
		}
	}
}
