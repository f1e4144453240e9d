package app.core.transfer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashSet;

import app.cloud.transfer.item.msg.CloudMsgItem;
import app.util.Logger;

/**
 * Restores the message blocks of a cloud restore. A block item's downloaded file (its localPath)
 * is a database holding the block's rows of chatgroupmessage; those rows the restored database
 * (cherryPath) lacks (same jucoreMsgId, kexinId and isSelf) are copied into it.
 */
public class MsgRestoreManager {
	private static final String TAG = "MsgRestoreManager";
	private static final String TABLE = "chatgroupmessage";
	private static MsgRestoreManager instance;

	public static synchronized MsgRestoreManager getInstance() {
		if (instance == null) {
			instance = new MsgRestoreManager();
		}
		return instance;
	}

	/** Returns how many messages were added. */
	public synchronized int restoreItem(CloudMsgItem item, String cherryPath) {
		if (item == null || item.localPath == null || !new File(item.localPath).isFile() || cherryPath == null
				|| !new File(cherryPath).isFile()) {
			return 0;
		}
		SQLiteDatabase db = null;
		boolean attached = false;
		try {
			db = SQLiteDatabase.openDatabase(cherryPath, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL("ATTACH DATABASE ? AS blk", new Object[] {item.localPath});
			attached = true;
			String columns = copyColumns(db);
			if (columns.length() == 0) {
				return 0;
			}
			db.beginTransaction();
			try {
				db.execSQL("INSERT INTO main." + TABLE + " (" + columns + ") SELECT " + columns + " FROM blk." + TABLE
						+ " b WHERE NOT EXISTS (SELECT 1 FROM main." + TABLE + " m WHERE m.jucoreMsgId = b.jucoreMsgId"
						+ " AND m.kexinId = b.kexinId AND m.isSelf = b.isSelf)");
				int added = changes(db);
				db.setTransactionSuccessful();
				return added;
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Logger.error(TAG, "restoreItem: " + e.getMessage());
			return 0;
		} finally {
			if (db != null) {
				if (attached) {
					try {
						db.execSQL("DETACH DATABASE blk");
					} catch (Exception e) {
						// already gone
					}
				}
				db.close();
			}
		}
	}

	/** The columns both tables have, _id left out; "" when the block has no such table. */
	private static String copyColumns(SQLiteDatabase db) {
		HashSet<String> blockColumns = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA blk.table_info(" + TABLE + ")", null);
		try {
			while (c.moveToNext()) {
				blockColumns.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			c.close();
		}
		StringBuilder sb = new StringBuilder();
		c = db.rawQuery("PRAGMA main.table_info(" + TABLE + ")", null);
		try {
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("name"));
				if (!"_id".equals(name) && blockColumns.contains(name)) {
					sb.append(sb.length() == 0 ? "" : ", ").append(name);
				}
			}
		} finally {
			c.close();
		}
		return sb.toString();
	}

	private static int changes(SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT changes()", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
