package app.aeskey.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite databases. new DatabaseHelper(context) opens the main database, kexin.db;
 * initialize(context) opens the cloud backup database, MSGCloud.db, as instance. onCreate
 * makes the tables the app's table classes read and write in each of them; the table classes of
 * this project's later parts add theirs with CREATE TABLE IF NOT EXISTS when they open it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String MAIN_DB = "kexin.db";
	public static final String CLOUD_DB = "MSGCloud.db";
	private static final int VERSION = 1;

	/** The cloud backup database, once initialize has run. */
	public static DatabaseHelper instance;

	private final boolean cloud;

	public DatabaseHelper(Context context) {
		this(context, MAIN_DB);
	}

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
		this.cloud = CLOUD_DB.equals(name);
	}

	/** Opens the cloud backup database as instance, once. */
	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext() != null
					? context.getApplicationContext() : context, CLOUD_DB);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : cloud ? Schema.CLOUD : Schema.MAIN) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/** Closes the cursor and the database (not the shared main one, as DatabaseUtil.close), ignoring what they throw. */
	public static void closeQuietly(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				// already closed
			}
		}
		if (db != null && !db.getPath().endsWith("/" + MAIN_DB)) {
			try {
				db.close();
			} catch (Exception e) {
				// already closed
			}
		}
	}

	public static void closeDBSource(SQLiteDatabase db, Cursor cursor) {
		closeQuietly(db, cursor);
	}
}
