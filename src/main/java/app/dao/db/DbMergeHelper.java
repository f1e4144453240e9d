package app.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import app.model.net.AppPaths;
import app.telvivex.db.DatabaseUtil;
import app.util.Logger;

/**
 * Merges a restored main database (AppPaths.localDbDir + "kexin.db") into the app's: the rows of
 * each table both have are added where they do not clash with a row already there.
 */
public class DbMergeHelper {

	private static final String TAG = "DbMergeHelper";

	public static boolean mergeDb(Context context) {
		String path = AppPaths.localDbDir + "kexin.db";
		if (!new File(path).isFile()) {
			return false;
		}
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		try {
			db.execSQL("ATTACH DATABASE ? AS merged", new Object[]{path});
		} catch (Exception e) {
			Logger.error(TAG, "attach: " + e.getMessage());
			return false;
		}
		boolean ok = true;
		try {
			for (String table : tables(db, "merged")) {
				if (tables(db, "main").contains(table)) {
					ArrayList<String> columns = columns(db, "main", table);
					columns.retainAll(columns(db, "merged", table));
					columns.remove("_id");
					columns.remove("id");
					if (columns.isEmpty()) {
						continue;
					}
					String list = join(columns);
					db.execSQL("INSERT OR IGNORE INTO main." + table + " (" + list + ") SELECT " + list + " FROM merged."
							+ table);
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "mergeDb: " + e.getMessage());
			ok = false;
		} finally {
			try {
				db.execSQL("DETACH DATABASE merged");
			} catch (Exception e) {
				Logger.error(TAG, "detach: " + e.getMessage());
			}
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
