package app.core.transfer.backup.msg;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.core.callback.LocalCrypto;
import app.util.Logger;

/**
 * After a cloud restore, brings the download state of the received files in the restored
 * database (cherryPath) in line with the files on the device: a file that is there is done (-2),
 * one marked done but missing can be fetched again from its server object (-1).
 */
public class MsgAttachmentRestorer {
	private static final String TAG = "MsgAttachmentRestorer";

	/** Returns how many messages changed state. */
	public static int restore(String cherryPath) {
		if (cherryPath == null || !new File(cherryPath).isFile()) {
			return 0;
		}
		SQLiteDatabase db = null;
		Cursor c = null;
		int changed = 0;
		try {
			db = SQLiteDatabase.openDatabase(cherryPath, null, SQLiteDatabase.OPEN_READWRITE);
			c = db.query("chatgroupmessage", new String[] {"_id", "authorityId", "message", "fileProgress"},
					"isSelf = ? AND fileObjectId != ?", new String[] {"0", "0"}, null, null, null);
			LocalCrypto crypto = new LocalCrypto();
			while (c.moveToNext()) {
				String path = crypto.decryptTextWithId(c.getString(2), c.getInt(1));
				if (path == null || !path.startsWith("/")) {
					continue;
				}
				int current = c.getInt(3);
				int state = new File(path).isFile() ? -2 : (current == -2 ? -1 : current);
				if (state != current) {
					ContentValues values = new ContentValues();
					values.put("fileProgress", state);
					changed += db.update("chatgroupmessage", values, "_id = ?", new String[] {c.getString(0)});
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "restore: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return changed;
	}
}
