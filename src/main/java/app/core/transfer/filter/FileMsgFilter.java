package app.core.transfer.filter;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.util.Logger;

/**
 * For a restore onto a new device: drops from the restored database (dbFilePath) the own file
 * messages whose sending never finished (unread, fileProgress -1), since their upload does not
 * carry over.
 */
public class FileMsgFilter {

	/** Returns how many messages were dropped. */
	public static int purge(String dbFilePath) {
		if (dbFilePath == null || !new File(dbFilePath).isFile()) {
			return 0;
		}
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
			return db.delete("chatgroupmessage", "isSelf = ? AND isReadedFlag = ? AND fileProgress = ?",
					new String[] {"1", "0", "-1"});
		} catch (Exception e) {
			Logger.error("FileMsgFilter", "purge: " + e.getMessage());
			return 0;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
