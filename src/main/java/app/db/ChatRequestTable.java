package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.telvivex.db.DatabaseUtil;
import app.util.Logger;

/**
 * The state of the save request of a document received in a chat, by the message's core id, in
 * the chatrequest table (schema in app.aeskey.db.Schema); 0 when there is none.
 */
public class ChatRequestTable {

	public static final String TABLE = "chatrequest";
	private static final String TAG = "ChatRequestTable";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	public static int getRequestState(long jucoreMsgId, Context context) {
		Cursor c = null;
		try {
			c = db(context).query(TABLE, new String[]{"state"}, "jucoreMsgId = ?",
					new String[]{String.valueOf(jucoreMsgId)}, null, null, null);
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			Logger.error(TAG, "getRequestState: " + e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Stores the state, adding the message's row when there is none. */
	public static void setRequestState(long jucoreMsgId, Context context, int state) {
		ContentValues v = new ContentValues();
		v.put("jucoreMsgId", jucoreMsgId);
		v.put("state", state);
		try {
			db(context).insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Logger.error(TAG, "setRequestState: " + e.getMessage());
		}
	}

	/** Changes the state of a message that has one. */
	public static void updateRequestState(long jucoreMsgId, Context context, int state) {
		ContentValues v = new ContentValues();
		v.put("state", state);
		try {
			db(context).update(TABLE, v, "jucoreMsgId = ?", new String[]{String.valueOf(jucoreMsgId)});
		} catch (Exception e) {
			Logger.error(TAG, "updateRequestState: " + e.getMessage());
		}
	}
}
