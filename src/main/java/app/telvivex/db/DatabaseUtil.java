package app.telvivex.db;

import app.aeskey.db.DatabaseHelper;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import ws.cysano.im.ui.KexinApp;

/**
 * Opens the app's one DatabaseHelper and closes what the table classes used. Every table class
 * calls getHelper (or initDatabase) first and then reads helper.
 */
public class DatabaseUtil {

	/** Column names of the "purchase" table. */
	public static class PurchaseColumns {
		public static final String CHECK_TIME = "check_time";
		public static final String EXTRA = "extra";
		public static final String PAY_TYPE = "pay_type";
		public static final String FRIEND_ID = "friend_id";
		public static final String SIGNATURE = "signature";
		public static final String SIGNED_DATA = "signed_data";
	}

	/** Column names of the "tb_private_trialcall" table that the call-plan code names by constant. */
	public static class TrialCallColumns {
		public static final String GIFT_FLAG = "giftFlag";
		public static final String GIFT_SENDER = "giftSender";
		public static final String CALL_TYPE = "callType";
	}

	public static DatabaseHelper helper;
	/** The same helper as helper. */
	public static DatabaseHelper instance;

	/** A null context reuses the helper made before, or the application's context. */
	public static synchronized DatabaseHelper getHelper(Context context) {
		if (helper == null) {
			Context ctx = context != null ? context.getApplicationContext() : KexinApp.getInstance();
			if (ctx == null) {
				ctx = context;
			}
			helper = new DatabaseHelper(ctx);
			instance = helper;
		}
		return helper;
	}

	/** The helper that setContext last fetched. */
	public static DatabaseHelper dbHelper;

	public static void setContext(Context context) {
		dbHelper = getHelper(context);
	}

	/** For callers with no Context at hand. */
	public static DatabaseHelper initDatabase() {
		return getHelper(null);
	}

	/**
	 * Closes the cursor and the database, except the app's main database: every thread shares its
	 * one connection, so closing it would fail another thread's query; closeDatabases closes it.
	 */
	public static void close(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (db != null && !db.getPath().endsWith("/" + DatabaseHelper.MAIN_DB)) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeDatabase(SQLiteDatabase db, Cursor cursor) {
		close(db, cursor);
	}

	public static void closeDatabaseAndCursor(SQLiteDatabase db, Cursor cursor) {
		close(db, cursor);
	}

	public static void release(SQLiteDatabase db, Cursor cursor) {
		close(db, cursor);
	}

	public static void releaseResources(SQLiteDatabase db, Cursor cursor) {
		close(db, cursor);
	}

	public static void closeResources(SQLiteDatabase db, Cursor cursor) {
		close(db, cursor);
	}

	public static void closeQuietly(SQLiteDatabase db, Cursor cursor) {
		close(db, cursor);
	}

	public static void closeAll(SQLiteDatabase db, Cursor cursor) {
		close(db, cursor);
	}

	/** Closes the helper; the next getHelper opens it again. */
	public static synchronized void closeDatabases(Context context) {
		if (helper != null) {
			helper.close();
		}
		helper = null;
		instance = null;
	}

	/** Deletes every database file of the app. */
	public static void deleteDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}

	/** Empties every table of the app's database, keeping the tables. */
	public static void clearDatabase(Context context) {
		SQLiteDatabase db = getHelper(context).getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
			java.util.ArrayList<String> tables = new java.util.ArrayList<String>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (!name.startsWith("sqlite_") && !"android_metadata".equals(name)) {
					tables.add(name);
				}
			}
			for (String table : tables) {
				db.delete(table, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Closes the app's database and deletes its file. */
	public static void deleteDatabase(Context context) {
		String name = getHelper(context).getDatabaseName();
		closeDatabases(context);
		context.deleteDatabase(name);
	}

	/** Video is recorded as 3gp when the device has no H.264 encoder for mp4. */
	public static boolean useThreeGpFormat() {
		try {
			for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
				MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
				if (!info.isEncoder()) {
					continue;
				}
				for (String type : info.getSupportedTypes()) {
					if ("video/avc".equalsIgnoreCase(type)) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
