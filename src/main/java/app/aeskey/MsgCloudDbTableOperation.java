/*
 * Static helpers that read and write rows of the msg_bcl table, and clear and bulk-fill the
 * chatmember table, through the shared DatabaseManager. Every method follows the same sequence:
 * DatabaseManager.init(), a writable database from DatabaseManager.dbHelper, the statement or loop
 * of statements, then DatabaseManager.closeDatabase with the database and any cursor. msg_bcl rows
 * are keyed by BCL_I_ID and mapped to and from CloudMsgItem. updateById, deleteBCL and
 * batchInsertSessionTable wrap their writes in a transaction, so a caught exception leaves none of
 * their changes committed.
 */
package app.aeskey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.aeskey.database.DatabaseManager;
import app.cloud.transfer.msg.model.ChatMemberRecord;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroupMessage;

public class MsgCloudDbTableOperation {
	
	/**
	 * Writes status into the column named by fieldName for the one row whose BCL_I_ID equals id.
	 * The column name is placed into the SQL as given, while the id is bound, so it is turned into
	 * text with ""+id. If no row matches, nothing changes and nothing is reported.
	 */
	public static void updateStatusById(long id, int status, String fieldName ){
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(fieldName, status);
		String where = new StringBuffer().append("BCL_I_ID").append(" = ?").toString();
		database.update("msg_bcl", contentValues, where, new String[] { ""+id });
		DatabaseManager.closeDatabase(database, null);
	}
	
	/**
	 * The same single-row update as updateStatusById, but the value is a long, so values outside
	 * int range are stored intact.
	 */
	public static void updateValueById(long id, long value, String fieldName ){
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(fieldName, value);
		String where = new StringBuffer().append("BCL_I_ID").append(" = ?").toString();
		database.update("msg_bcl", contentValues, where, new String[] { ""+id });
		DatabaseManager.closeDatabase(database, null);
	}
	
	/**
	 * Sets the column to value for every row whose id is in ids, using one UPDATE. The ids are
	 * written into the SQL text rather than bound, which is why the argument array is null. An
	 * empty list returns before the database is opened, which also keeps sb from staying null.
	 */
	public static void updateValueById(ArrayList<Long> ids, int value, String fieldName ){
		if (ids.isEmpty()) {
			return;
		}
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		// builds the id list " ( id1 , id2 , ... )" for the IN clause
		StringBuffer sb = null;
		int index = 0;
		for (Long id : ids) {
			// Unboxing throws NullPointerException if the list holds a null element.
			long idValue = id;
			if(index == 0){
				sb = new StringBuffer(" ( ");
			}
			sb.append(""+idValue);
			index++;
			// For ids [7, 9] the loop yields " ( 7 , 9 )". The first pass opens the parenthesis,
			// and whether index has reached ids.size() decides between closing it and adding a
			// separator.
			if(index == ids.size()){
				sb.append(" )");
			}else{
				sb.append(" , ");
			}
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(fieldName, value);
		String where = new StringBuffer().append("BCL_I_ID").append(" in ").append(sb.toString()).toString();
		database.update("msg_bcl", contentValues, where, null);
		DatabaseManager.closeDatabase(database, null);
	}
	
	/**
	 * Updates every row whose BCL_T_MODULE is "1" and whose BCL_T_METADATA starts with metadata
	 * plus a colon. For metadata "abc" the LIKE pattern is "abc:%". Any % or _ inside metadata
	 * also acts as a LIKE wildcard.
	 */
	public static void updateValueByModuleAndMetadata(String metadata, int value, String fieldName ){
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(fieldName, value);
		String where = new StringBuffer().append("BCL_T_MODULE").append(" = ? and ").append("BCL_T_METADATA").append(" like ?").toString();
		database.update("msg_bcl", contentValues, where, new String[] { "1", metadata + ":%" });
		DatabaseManager.closeDatabase(database, null);
	}
	
	/**
	 * Replaces the two path columns, the size and the metadata of one row in a single update; the
	 * other columns keep their values.
	 */
	public static void updateLocalPathAndCloudPathById(long id, String localPath, String cloudPath, long fileSize, String metadata ){
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("BCL_T_LOCAL_PATH", localPath);
		contentValues.put("BCL_T_CLOUD_PATH", cloudPath);
		contentValues.put("BCL_L_SIZE", fileSize);
		contentValues.put("BCL_T_METADATA", metadata);
		String where = new StringBuffer().append("BCL_I_ID").append(" = ?").toString();
		database.update("msg_bcl", contentValues, where, new String[] { ""+id });
		DatabaseManager.closeDatabase(database, null);
	}
	
	/**
	 * Overwrites thirteen columns of the row with this id from cloudMsgItem; BCL_I_ID is not among
	 * the values, so the key is unchanged. Exceptions are printed and swallowed. Without
	 * setTransactionSuccessful, the update is rolled back when endTransaction runs.
	 */
	public static void updateById(long id, CloudMsgItem cloudMsgItem ){
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		try {
			contentValues.put("BCL_T_LOCAL_PATH", cloudMsgItem.localPath);
			contentValues.put("BCL_T_CLOUD_PATH", cloudMsgItem.cloudPath);
			contentValues.put("BCL_L_SIZE", cloudMsgItem.size);
			contentValues.put("BCL_I_STATUS", cloudMsgItem.status);
			contentValues.put("BCL_I_OFFSET", cloudMsgItem.offset);
			contentValues.put("BCL_T_VERSION", cloudMsgItem.version);
			contentValues.put("BCL_T_MODULE", cloudMsgItem.module);
			contentValues.put("BCL_I_DELETED", cloudMsgItem.deleted);
			contentValues.put("BCL_I_DOWNLOADED", cloudMsgItem.downloaded);
			contentValues.put("BCL_T_METADATA", cloudMsgItem.metadata);
			contentValues.put("BCL_F_TIMESTAMP", cloudMsgItem.timestamp);
			contentValues.put("BCL_T_UPLOADID", cloudMsgItem.uploadId);
			contentValues.put("BCL_T_FIELD4", cloudMsgItem.field4);
			database.beginTransaction();
			String where = "BCL_I_ID = ? ";
			database.update("msg_bcl", contentValues, where, new String[]{""+id}); 
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			database.endTransaction();
			DatabaseManager.closeDatabase(database, null);
		}
		
	}
	
	/**
	 * Inserts a new row from BCLItem and returns the row id given by SQLiteDatabase.insert, which
	 * is -1 when the insert fails without throwing; a thrown exception is logged and the method
	 * returns 0. BCL_I_DELETED is always written as 0, whatever the item holds, and field4 is not
	 * stored here.
	 */
	public static long insertBCL(CloudMsgItem BCLItem) {

		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {
			values.put("BCL_T_LOCAL_PATH", BCLItem.localPath);
			values.put("BCL_T_CLOUD_PATH", BCLItem.cloudPath);
			values.put("BCL_L_SIZE", BCLItem.size);
			values.put("BCL_I_STATUS", BCLItem.status);
			values.put("BCL_I_OFFSET", BCLItem.offset);
			values.put("BCL_T_VERSION", BCLItem.version);
			values.put("BCL_T_MODULE", BCLItem.module);
			values.put("BCL_I_DELETED", 0);
			values.put("BCL_I_DOWNLOADED", BCLItem.downloaded);
			values.put("BCL_T_METADATA", BCLItem.metadata);
			values.put("BCL_F_TIMESTAMP", BCLItem.timestamp);
			values.put("BCL_T_UPLOADID", BCLItem.uploadId);

			// The finally block still closes the database after this return value is computed.
			return database.insert("msg_bcl", null, values);
		} catch (Exception e) {
			Logger.error("MsgCloudDBTableOperation","insertBCL exception:" + e.getMessage());
		} finally {
			DatabaseManager.closeDatabase(database, null);
		}
		return 0;
	}
	
	/**
	 * Although it returns a single item, this walks every row whose metadata matches exactly and
	 * keeps only the last one read. With no match, or after an exception before the first row, it
	 * returns null.
	 */
	public static CloudMsgItem getBCLList(String metadata) {
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		Cursor cursor = null;
		CloudMsgItem BCLItem = null;
		try {
			String sql = "select * from msg_bcl where BCL_T_METADATA = ? ";
			cursor = database.rawQuery(sql, new String[] { metadata });
			// On an empty result isAfterLast is already true, so the loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BCLItem = new CloudMsgItem(cursor);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("MsgCloudDBTableOperation","getBCL exception:" + e.getMessage());
		} finally {
			DatabaseManager.closeDatabase(database, cursor);
		}
		return BCLItem;
	}
	
	/**
	 * Collects every row with BCL_T_MODULE = 1, the module value that
	 * updateValueByModuleAndMetadata targets and deleteBCL leaves in place. If an exception
	 * occurs, the rows read so far are returned, possibly as an empty list.
	 */
	public static ArrayList<CloudMsgItem> getBCLBlockList() {
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		Cursor cursor = null;
		ArrayList<CloudMsgItem> BCLItemList = new ArrayList<CloudMsgItem>();
		try {
			String sql = "select * from msg_bcl where BCL_T_MODULE = 1";
			cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BCLItemList.add(new CloudMsgItem(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("MsgCloudDBTableOperation","getBCLBlockList exception:" + e.getMessage());
		} finally {
			DatabaseManager.closeDatabase(database, cursor);
		}
		return BCLItemList;
	}
	
	/**
	 * Returns every row of msg_bcl in whatever order SQLite yields them, since no ORDER BY is
	 * given.
	 */
	public static ArrayList<CloudMsgItem> getBCLList() {
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		Cursor cursor = null;
		ArrayList<CloudMsgItem> BCLItemList = new ArrayList<CloudMsgItem>();
		try {
			String sql = "select * from msg_bcl";
			cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BCLItemList.add(new CloudMsgItem(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("MsgCloudDBTableOperation","getBCLList exception:" + e.getMessage());
		} finally {
			DatabaseManager.closeDatabase(database, cursor);
		}
		return BCLItemList;
	}
	
	/**
	 * Returns the rows whose BCL_I_STATUS is 0, using the same cursor walk and partial-result
	 * behaviour as the other list readers.
	 */
	public static ArrayList<CloudMsgItem> getAvailableMsg() {
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		Cursor cursor = null;
		ArrayList<CloudMsgItem> BCLItemList = new ArrayList<CloudMsgItem>();
		try {
			String sql = "select * from msg_bcl where BCL_I_STATUS = 0";
			cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BCLItemList.add(new CloudMsgItem(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("MsgCloudDBTableOperation","getBCLList exception:" + e.getMessage());
		} finally {
			DatabaseManager.closeDatabase(database, cursor);
		}
		return BCLItemList;
	}

	/**
	 * For each message, deletes the rows whose metadata equals the string that
	 * CloudMsgItem.buildMetadata produces for it, but keeps rows with module "1". The where clause
	 * is built once and reused. All deletes share one transaction, so an exception in any
	 * iteration rolls back every delete of the call.
	 */
	public static void deleteBCL(ArrayList<ChatGroupMessage> bclItemList) {
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		StringBuilder whereClause = new StringBuilder();
		whereClause.append("BCL_T_METADATA").append(
				" = ? ");
		whereClause.append(" and ");
		whereClause.append("BCL_T_MODULE").append(
				" != ? ");
		try {
			database.beginTransaction();
			for (ChatGroupMessage temp : bclItemList) {
				database.delete("msg_bcl",
						whereClause.toString(), new String[] {
								new CloudMsgItem().buildMetadata(temp),
								"1" });
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			DatabaseManager.closeDatabase(database, null);
		}
	}

	/**
	 * A null where clause makes delete remove every row of msg_bcl.
	 */
	public static void deleteBclTableEnv() {
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		database.delete("msg_bcl", null, null);
		DatabaseManager.closeDatabase(database, null);
	}
	
	/**
	 * Removes every row of chatmember in the same way.
	 */
	public static void deleteChatMemberList() {
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		database.delete("chatmember", null, null);
		DatabaseManager.closeDatabase(database, null);
	}
	
	/**
	 * Inserts one chatmember row per record inside a single transaction, so the batch commits as a
	 * whole or, if an exception is thrown, not at all. An insert that fails without throwing
	 * returns -1, which is ignored, and the loop and the commit go on.
	 */
	public static void batchInsertSessionTable(ArrayList<ChatMemberRecord> chatMemberRecords) {
		DatabaseManager.init();
		SQLiteDatabase database = DatabaseManager.dbHelper.getWritableDatabase();
		try {
			database.beginTransaction();
			for (ChatMemberRecord m : chatMemberRecords) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("CHAT_field1",Integer.valueOf(m.field1));
				contentValues.put("CHAT_field2", m.field2);
				contentValues.put("CHAT_field3",m.field3);
				contentValues.put("CHAT_field4",m.field4);
				contentValues.put("CHAT_field5",Integer.valueOf(m.field5));
				contentValues.put("CHAT_field6",Long.valueOf(m.field6));
				contentValues.put("CHAT_field7",m.field7);
				// field8, field18 and field19 are checked for null and stored as SQL NULL through
				// putNull; the other fields go to put directly.
				if(m.field8 == null) {
					contentValues.putNull("CHAT_field8");
				}else {
					contentValues.put("CHAT_field8", m.field8);
				}
				contentValues.put("CHAT_field9",Integer.valueOf(m.field9));
				contentValues.put("CHAT_field10",Integer.valueOf(m.field10));
				contentValues.put("CHAT_field11",Integer.valueOf(m.field11));				
				contentValues.put("CHAT_field12",Integer.valueOf(m.field12));
				if(m.field18 == null) {
					contentValues.putNull("CHAT_field18");
				}else {
					contentValues.put("CHAT_field18", m.field18);
				}
				if(m.field19 == null) {
					contentValues.putNull("CHAT_field19");
				}else {
					contentValues.put("CHAT_field19", m.field19);
				}
				database.insert("chatmember", null, contentValues);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.error("MsgCloudDBTableOperation","batchInsertSessionTable " + e.getLocalizedMessage());
		}finally {
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise it
			// rolls back. The database is then closed.
			database.endTransaction();
			DatabaseManager.closeDatabase(database, null);
		}
	}
}
