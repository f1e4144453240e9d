package app.aeskey.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite databases. new DatabaseHelper(context) opens the main database, kexin.db;
 * initialize(context) opens the backup task list, BTL_2015.db, as instance. The backup content
 * list is BCL.db (DbManager) and the message backup MSGCloud.db (DatabaseManager): a backup
 * zips these files. onCreate makes the tables the app's table classes use in each of them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String MAIN_DB = "kexin.db";
	public static final String CLOUD_DB = "MSGCloud.db";
	public static final String TASK_DB = "BTL_2015.db";
	public static final String CONTENT_DB = "BCL.db";
	private static final int VERSION = 1;

	/** The backup task list, once initialize has run. */
	public static DatabaseHelper instance;

	private final String[] schema;

	public DatabaseHelper(Context context) {
		this(context, MAIN_DB);
	}

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
		this.schema = Schema.forName(name);
	}

	/** Opens the backup task list as instance, once. */
	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(appContext(context), TASK_DB);
		}
	}

	static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : schema) {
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
