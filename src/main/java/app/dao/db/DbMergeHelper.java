package app.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import app.model.net.AppPaths;
import app.util.Logger;

/**
 * Merges the account's data that a restore brought back (the module database, which a backup
 * sends as its type 7 file: AppPaths.localDbDir + BackupDbNames.moduleDbName) into the working
 * kexin.db the restore then puts in place of the app's (AppPaths.localDbDir + "kexin.db"): each
 * table gets the backup's rows whose primary key (the id the app reads a record by) it lacks, with
 * their ids (a new device gets the account's sign-in records, its vault's rows...; a note deleted
 * since the backup comes back), while a row it holds stays as it is; of the settings, which are this
 * device's own state, only the account's main key under the super password is taken, where there is
 * none.
 */
public class DbMergeHelper {

	private static final String TAG = "DbMergeHelper";
	private static final String SETTING = "setting";
	/** The setting AccountApi keeps the main key under the super password in. */
	private static final String MAIN_KEY = "encryptedMainKey";

	public static boolean mergeDb(Context context) {
		String path = AppPaths.localDbDir + BackupDbNames.moduleDbName;
		String target = AppPaths.localDbDir + "kexin.db";
		if (!new File(path).isFile() || !new File(target).isFile()) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(target, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL("ATTACH DATABASE ? AS merged", new Object[]{path});
		} catch (Exception e) {
			Logger.error(TAG, "attach: " + e.getMessage());
			if (db != null) {
				db.close();
			}
			return false;
		}
		boolean ok = true;
		try {
			for (String table : tables(db, "merged")) {
				if (SETTING.equals(table) || !tables(db, "main").contains(table)) {
					continue;
				}
				ArrayList<String> columns = columns(db, "main", table);
				columns.retainAll(columns(db, "merged", table));
				if (columns.isEmpty()) {
					continue;
				}
				String list = join(columns);
				db.execSQL("INSERT OR IGNORE INTO main." + table + " (" + list + ") SELECT " + list + " FROM merged." + table);
			}
			db.execSQL("INSERT INTO main." + SETTING + " (key, value) SELECT key, value FROM merged." + SETTING
					+ " WHERE key = ? AND NOT EXISTS (SELECT 1 FROM main." + SETTING + " WHERE key = ?)",
					new Object[]{MAIN_KEY, MAIN_KEY});
		} catch (Exception e) {
			Logger.error(TAG, "mergeDb: " + e.getMessage());
			ok = false;
		} finally {
			try {
				db.execSQL("DETACH DATABASE merged");
			} catch (Exception e) {
				Logger.error(TAG, "detach: " + e.getMessage());
			}
			db.close();
		}
		return ok;
	}

	private static ArrayList<String> tables(SQLiteDatabase db, String schema) {
		ArrayList<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM " + schema + ".sqlite_master WHERE type = 'table'"
				+ " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return tables;
	}

	private static ArrayList<String> columns(SQLiteDatabase db, String schema, String table) {
		ArrayList<String> columns = new ArrayList<String>();
		Cursor c = db.rawQuery("PRAGMA " + schema + ".table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				columns.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			c.close();
		}
		return columns;
	}

	private static String join(ArrayList<String> columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append('"').append(column).append('"');
		}
		return sb.toString();
	}
}
