package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.secure.client.core.doc.DocRecord;
import app.util.Logger;

/**
 * The vault's documents and their cloud transfers, one row each in the docrecord table (schema in
 * app.aeskey.db.Schema). state: 0 failed, 1 done, 2 queued, 3 transferring; type 0 download, 1
 * upload (as SyveViaUtils.saveRecord writes them). The screens read the same columns under other
 * names: status is state, transferType type, totalSize size, transferredSize bytes, and taskId the
 * record's id.
 */
public class DocDao {

	public static final String TABLE = "docrecord";
	private static final String TAG = "DocDao";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static ContentValues toValues(DocRecord r) {
		ContentValues v = new ContentValues();
		v.put("userId", r.userId);
		v.put("type", r.type);
		v.put("name", r.name);
		v.put("fileName", r.fileName);
		v.put("filePath", r.filePath);
		v.put("localPath", r.localPath);
		v.put("remotePath", r.remotePath);
		v.put("nameMainKey", r.nameMainKey);
		v.put("nameIv", r.nameIv);
		v.put("size", r.size);
		v.put("bytes", r.bytes);
		v.put("state", r.state);
		v.put("mode", r.mode);
		return v;
	}

	private static ArrayList<DocRecord> query(Context context, String where, String... args) {
		ArrayList<DocRecord> list = new ArrayList<DocRecord>();
		Cursor c = null;
		try {
			c = db(context).query(TABLE, null, where, args, null, null, "_id ASC");
			while (c.moveToNext()) {
				DocRecord r = new DocRecord();
				r.id = c.getInt(c.getColumnIndex("_id"));
				r.userId = c.getInt(c.getColumnIndex("userId"));
				r.type = c.getInt(c.getColumnIndex("type"));
				r.name = c.getString(c.getColumnIndex("name"));
				r.fileName = c.getString(c.getColumnIndex("fileName"));
				r.filePath = c.getString(c.getColumnIndex("filePath"));
				r.localPath = c.getString(c.getColumnIndex("localPath"));
				r.remotePath = c.getString(c.getColumnIndex("remotePath"));
				r.nameMainKey = c.getString(c.getColumnIndex("nameMainKey"));
				r.nameIv = c.getString(c.getColumnIndex("nameIv"));
				r.size = c.getLong(c.getColumnIndex("size"));
				r.totalSize = r.size;
				r.transferredSize = r.bytes = c.getLong(c.getColumnIndex("bytes"));
				r.status = r.state = c.getInt(c.getColumnIndex("state"));
				r.taskId = r.id;
				r.transferType = r.type;
				r.mode = c.getString(c.getColumnIndex("mode"));
				list.add(r);
			}
		} catch (Exception e) {
			Logger.error(TAG, "query: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** Stores a new record; sets and returns its id. */
	public static int insertRecord(DocRecord record, Context context) {
		try {
			long id = db(context).insert(TABLE, null, toValues(record));
			record.id = id > 0 ? (int) id : 0;
		} catch (Exception e) {
			Logger.error(TAG, "insertRecord: " + e.getMessage());
		}
		return record.id;
	}

	public static int addRecord(DocRecord record, Context context) {
		return insertRecord(record, context);
	}

	/** A transfer's state and the bytes it has moved, on the record of its task (taskId). */
	public static boolean updateRecord(DocRecord record, Context context) {
		ContentValues v = new ContentValues();
		v.put("state", record.state);
		v.put("bytes", record.bytes);
		try {
			return db(context).update(TABLE, v, "_id = ?", new String[]{String.valueOf(record.taskId)}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "updateRecord: " + e.getMessage());
			return false;
		}
	}

	public static DocRecord loadDoc(int id, Context context) {
		ArrayList<DocRecord> list = query(context, "_id = ?", String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	public static boolean deleteDoc(int id, Context context) {
		try {
			return db(context).delete(TABLE, "_id = ?", new String[]{String.valueOf(id)}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "deleteDoc: " + e.getMessage());
			return false;
		}
	}

	/** The account's records. */
	public static ArrayList<DocRecord> queryRecords(int userId, Context context) {
		return query(context, "userId = ?", String.valueOf(userId));
	}

	/** The account's transfers of the type: the finished ones (log) or those still to finish. */
	public static ArrayList<DocRecord> queryDocs(int transferType, int userId, Context context, boolean log) {
		return query(context, "type = ? AND userId = ? AND state " + (log ? "= 1" : "!= 1"),
				String.valueOf(transferType), String.valueOf(userId));
	}

	/** Deletes the account's finished transfers of the type. */
	public static void clearDocs(int transferType, Context context, int userId) {
		try {
			db(context).delete(TABLE, "type = ? AND userId = ? AND state = 1",
					new String[]{String.valueOf(transferType), String.valueOf(userId)});
		} catch (Exception e) {
			Logger.error(TAG, "clearDocs: " + e.getMessage());
		}
	}

	/** The account's transfers queued or running. */
	public static ArrayList<DocRecord> getPendingTasks(int userId, Context context) {
		return query(context, "userId = ? AND state IN (2, 3)", String.valueOf(userId));
	}

	public static ArrayList<DocRecord> getPendingDocs(int userId, Context context) {
		return getPendingTasks(userId, context);
	}

	/** The account has a transfer that failed. */
	public static boolean hasFailedTasks(int userId, Context context) {
		return !query(context, "userId = ? AND state = 0", String.valueOf(userId)).isEmpty();
	}

	public static boolean hasFailedDocs(int userId, Context context) {
		return hasFailedTasks(userId, context);
	}
}
