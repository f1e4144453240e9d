package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.Logger;

/**
 * Whether a file received in a chat (by its fileObjectId) may be saved: pending (no request
 * yet), a save request being sent or sent, or saved (the sender agreed). One row per file in the
 * filesavestatus table (schema in app.aeskey.db.Schema).
 */
public class FileSaveStatus {

	public static final int STATUS_PENDING = 0;
	public static final int STATUS_REQUESTING = 1;
	public static final int STATUS_REQUESTED = 2;
	public static final int STATUS_SAVED = 3;
	public static final String TABLE = "filesavestatus";
	private static final String TAG = "FileSaveStatus";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	/** The file's status, STATUS_PENDING when it has none. */
	public static int getSaveStatus(long fileObjectId, Context context) {
		Cursor c = null;
		try {
			c = db(context).query(TABLE, new String[]{"status"}, "fileObjectId = ?",
					new String[]{String.valueOf(fileObjectId)}, null, null, null);
			return c.moveToFirst() ? c.getInt(0) : STATUS_PENDING;
		} catch (Exception e) {
			Logger.error(TAG, "getSaveStatus: " + e.getMessage());
			return STATUS_PENDING;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static int getSaveStatusById(long fileObjectId, Context context) {
		return getSaveStatus(fileObjectId, context);
	}

	/** Moves the file from pending or from the status to the next one. */
	public static void updateSaveStatus(long fileObjectId, int from, int to, Context context) {
		int current = getSaveStatus(fileObjectId, context);
		if (current != STATUS_PENDING && current != from) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("fileObjectId", fileObjectId);
		v.put("status", to);
		try {
			db(context).insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Logger.error(TAG, "updateSaveStatus: " + e.getMessage());
		}
	}
}
