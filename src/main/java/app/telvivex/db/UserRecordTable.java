package app.telvivex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.util.Logger;

/** The account's own records: notes, password manager, document transfers and secretary messages. */
public class UserRecordTable {

	public static void deleteByUser(int userId, Context context) {
		String[] id = {String.valueOf(userId)};
		try {
			SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
			db.delete(ItemAccessHelper.TABLE, "userId = ?", id);
			db.delete(RecordDao.TABLE, "userId = ?", id);
			db.delete(DocDao.TABLE, "userId = ?", id);
			db.delete(ChatStore.TABLE, "authorityId = ?", id);
		} catch (Exception e) {
			Logger.error("UserRecordTable", "deleteByUser: " + e.getMessage());
		}
	}
}
