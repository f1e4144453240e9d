/*
 * Stores and queries MessageRecord rows in the FriendControlMsg table through static methods. Each
 * method calls DatabaseUtil.getHelper(context) before it uses DatabaseUtil.helper or the returned
 * helper, so that call must come first. Writes map record fields onto table columns, with
 * sequenceNo kept in data1. Reads rebuild records through the MessageRecord cursor constructor,
 * then close the database and cursor through DatabaseUtil.close. Rows are selected by authorityId,
 * userId and isReceive, where the queries below use 1 or 0 for isReceive.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.group.session.MessageRecord;
import app.util.Logger;

public class FriendControlDao {
	/**
	 * saveMessage to db
	 * 
	 * @return the row id of the saved message, return 0 if the message or the context is null
	 */
	public static int saveMessage(MessageRecord msg, Context context) {
        Logger.debug("FriendCtrlMsg", "save....");

		// Returns 0 when either argument is null, so a skipped save can be told apart from an
		// insert that fails with -1.
		if (null == msg || null == context) {
			return 0;
		}
		
		ContentValues values = new ContentValues();
		values.put("msgType", msg.msgType);
		values.put("msgSubType", msg.msgSubType);
		// The metaData field goes into a column spelled mateData, and code that reads the table
		// must use that spelling.
		values.put("mateData", msg.metaData);
		values.put("authorityId", msg.authorityId);
		values.put("userId", msg.userId);
		values.put("isReceive", msg.isReceive);
		// sequenceNo is kept in the generic data1 column, which findPendingWithData reads back.
		values.put("data1", msg.sequenceNo);
        DatabaseUtil.getHelper(context);
        SQLiteDatabase database = DatabaseUtil.helper.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 on failure. The value is narrowed to
		// int and also stored in msg.rowId, which deleteMessage later uses as the key.
		msg.rowId = (int) database.insert("FriendControlMsg", null, values);
		return msg.rowId;
	}

	public static boolean deleteMessage(MessageRecord friendControlMsg, Context context) {

        Logger.debug("FriendCtrlMsg", "delete....delete(FriendControlMsg friendControlMsg,Context context)");
        if (null == friendControlMsg || null == context) {
			return false;
		}
		String id = friendControlMsg.rowId + "";
		String whereCause = "id = ? ";
		String whereArgs[] = { id };
        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
		// The true result reports only that the delete ran, not how many rows it removed. The same
		// holds for every delete method here.
		db.delete("FriendControlMsg", whereCause, whereArgs);
		return true;
	}

	public static boolean deleteByAuthorityId(int authorityId, Context context) {
        Logger.debug("FriendCtrlMsg", "delete....delete(int authorityid,Context context)");
        String id = authorityId + "";
		String whereCause = "authorityId = ? ";
		String whereArgs[] = { id };
		DatabaseUtil.getHelper(context);
		SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
		db.delete("FriendControlMsg", whereCause, whereArgs);
		return true;
	}
	
	public static boolean deleteAll(Context context){
        Logger.debug("FriendCtrlMsg", "delete....delete(Context context)");
        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
		db.delete("FriendControlMsg", null, null);
		return true;
	}

	public static boolean deleteByUserAndReceive(int authorityId,long userId,int isReceive,Context context){
        Logger.debug("FriendCtrlMsg", "delete(int authorityid, long userId,int isReceive,Context context)");
        String id = userId + "";
		String rec = isReceive + "";
		// Matches userId and isReceive only, so the authorityId argument does not narrow the
		// delete.
		String whereCause = "userId = ? and isReceive = ? ";
		String whereArgs[] = { id,rec };
		DatabaseUtil.getHelper(context);
		SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
		db.delete("FriendControlMsg", whereCause, whereArgs);
		return true;
	}
	
	public static ArrayList<MessageRecord> findReceivedByAuthority(int authorityId,
                                                                   Context context) {
        ArrayList<MessageRecord> msgs = new ArrayList<MessageRecord>();
        // With a null column list every column is returned, which lets MessageRecord read whatever
        // it needs from the row.
        String[] columns = null;
		
		// Message type 10, subtype 65 and isReceive 1 are fixed, so only those rows for the given
		// authority are returned.
		final String selection = "msgType = ? and msgSubType = ? and authorityId = ? and isReceive = ? ";
		
		String selectionArgs[] = { "10",
                "65",
                authorityId + "",
                1 + "" };
		
		DatabaseUtil.getHelper(context);
		SQLiteDatabase db = DatabaseUtil.helper.getReadableDatabase();
        Cursor cursor = db.query("FriendControlMsg",
				columns, selection, selectionArgs, null, null, null);

		while (cursor.moveToNext()) {
			MessageRecord msg = new MessageRecord(cursor);
			msgs.add(msg);
		}

		DatabaseUtil.close(db, cursor);
		
		return msgs;
	}


	/**
	 * find sent messages with a non-zero data1, grouped by user
	 */
	public static ArrayList<MessageRecord> findPendingWithData(int authorityId,
                                                               Context context) {
        ArrayList<MessageRecord> msgs = new ArrayList<MessageRecord>();
        String[] columns = null;
		
		final String selection = "msgType = ? and msgSubType = ? and authorityId = ? and isReceive = ?  and data1 is not null ";
		
		String selectionArgs[] = { "10",
                "65",
                authorityId + "",
                0 + "" };

        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getReadableDatabase();
        // Grouping by userId makes SQLite return one row per user. With no aggregate, which row of
        // a group is returned is not specified.
        Cursor cursor = db.query("FriendControlMsg",
				columns, selection, selectionArgs, "userId", null, null);

		while (cursor.moveToNext()) {
			MessageRecord msg = new MessageRecord(cursor);
            // Rows whose data1 reads as 0 are dropped. For example, a user whose stored sequence
            // is 0 gets no entry, although the SQL filter kept that row.
            msg.sequenceNo = cursor.getLong(cursor.getColumnIndex("data1"));
            if (0 != msg.sequenceNo) {
                msgs.add(msg);
            }
		}

		DatabaseUtil.close(db, cursor);
		
		return msgs;
	}


	/**
	 * get the distinct user ids of sent messages for an authority
	 */
	public static ArrayList<Long> findUserIdsByAuthority(int authorityId,
                                                         Context context) {
        ArrayList<Long> userIds = new ArrayList<Long>();
		// Uses getHelper's return value directly, unlike the earlier methods, which read
		// DatabaseUtil.helper.
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		String selection = "authorityId = ? and isReceive = ? ";
		String[] selectionArgs = { authorityId + "", 0 + "" };

		Cursor cursor = db.query("FriendControlMsg", null, selection,
				selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			long userId = cursor.getLong(cursor
					.getColumnIndex("userId"));
			// Removes duplicates with a linear contains check and keeps the order in which ids are
			// first seen. Long values compare with equals, so boxing does not break the check.
			if (!userIds.contains(userId)) {
				userIds.add(userId);
			}
		}

		DatabaseUtil.close(db, cursor);
		return userIds;
	}
	
	public static int findAuthorityId(long userId, int isReceive, Context context) {
		// Stays -1 when no row matches. When several rows match, the first row of the unordered
		// query is used.
		int authorityId = -1;

		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		String selection = "userId = ? and isReceive = ? ";
		String[] selectionArgs = { 
				userId + "", 
				isReceive + "" 
				};

		Cursor cursor = db.query("FriendControlMsg",
				new String[] { "authorityId" }, selection,
				selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			authorityId = cursor.getInt(cursor.getColumnIndex("authorityId"));
		}
		
		DatabaseUtil.close(db, cursor);
		return authorityId;
	}

	public static boolean hasMessages(int authorityId, long userId, int isReceive, Context context) {
		ArrayList<MessageRecord> list = new ArrayList<MessageRecord>();

		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		// Matches on userId and isReceive only, so authorityId does not affect the answer. True
		// means at least one row matched.
		String selection = "userId = ? and isReceive = ? ";
		String[] selectionArgs = { userId + "",
                isReceive + "" };

		Cursor cursor = db.query("FriendControlMsg", null, selection,
				selectionArgs, null, null, null);

		while (cursor.moveToNext()) {
			MessageRecord msg = new MessageRecord(cursor);
			list.add(msg);
		}

		DatabaseUtil.close(db, cursor);

		if (list.size() > 0) {
			return true;
		}
		return false;
	}	
}
