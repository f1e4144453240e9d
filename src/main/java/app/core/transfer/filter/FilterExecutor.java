package app.core.transfer.filter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.aeskey.BackupContentDao;
import app.aeskey.database.DatabaseManager;
import app.aeskey.db.DatabaseHelper;
import app.cloud.transfer.item.BackupContent;
import app.core.AppState;
import app.dao.db.BackupDbNames;
import app.model.net.CookieKeys;
import app.photo.FileUtil;
import app.util.Logger;
import app.util.TelviVexUtils;

/**
 * Filters the working copy of the app's database that a backup uploads, so that it holds the
 * signed-in account's data of the modules the plan covers. runPhoneFilter (messages and contacts,
 * every plan) keeps the account's rows of the basic tables and empties the vault's; the later
 * modules (runExtendedFilter for notes and passwords, the photo, video and document filters) copy
 * their rows back from the app's database. Also the table copies of the filter helpers.
 */
public class FilterExecutor {
	private static final String TAG = "FilterExecutor";

	/** Messages and contacts: each row carries its account in authorityId. */
	static final String[] BASIC_TABLES = {"friend", "privatecontact", "privatecontactdata", "contactphoto",
			"chatgroup", "chatgroupmessage"};
	/** The vault's tables, copied back by their modules. */
	static final String[] VAULT_TABLES = {"note", "passworditem", "album", "albumdata", "docrecord"};

	public static boolean runPhoneFilter(Context context, String sourcePath, String vaultPath, int taskType,
			int taskId) {
		SQLiteDatabase db = null;
		try {
			db = openWithSource(vaultPath, sourcePath);
			for (String table : VAULT_TABLES) {
				clearTable(db, table);
			}
			for (String table : BASIC_TABLES) {
				clearTable(db, table);
				copyRows(db, table, "authorityId = ?", account());
			}
			return true;
		} catch (SQLException e) {
			Logger.error(TAG, "runPhoneFilter: " + e.getMessage());
			return false;
		} finally {
			closeWithSource(db);
		}
	}

	/**
	 * Notes and passwords, whose rows carry the account in userId. The working copy then goes in the
	 * upload queue as the module database (type 7), which a restore's type 7 unzips and merges.
	 */
	public static boolean runExtendedFilter(Context context, String sourcePath, String vaultPath, int taskType,
			int taskId) {
		return copyModuleRows(vaultPath, sourcePath, new String[] {"note", "passworditem"}, "userId = ?")
				&& queueModuleDb(context, vaultPath, taskType, taskId);
	}

	/**
	 * Zips the working copy as BackupDbNames.moduleDbName into CookieKeys.moduleZipName beside it
	 * (where a restore's type 7 unzips it) and queues the zip as the only type 7 row of the backup
	 * content list, to be sent.
	 */
	static boolean queueModuleDb(Context context, String vaultPath, int taskType, int taskId) {
		File dir = new File(vaultPath).getParentFile();
		File moduleFile = new File(dir, BackupDbNames.moduleDbName);
		File zipFile = new File(dir, CookieKeys.moduleZipName);
		ArrayList<File> files = new ArrayList<File>();
		files.add(moduleFile);
		try {
			if (!TelviVexUtils.copyFile(vaultPath, moduleFile.getPath())) {
				return false;
			}
			FileUtil.zipFiles(files, zipFile);
		} catch (IOException e) {
			Logger.error(TAG, "queueModuleDb: " + e.getMessage());
			return false;
		} finally {
			moduleFile.delete();
		}
		BackupContent content = VaultFileFilter.contentOf(zipFile, 7, CookieKeys.remoteDir + CookieKeys.moduleZipName,
				taskType, taskId);
		BackupContentDao.deleteByType(context, content.type);
		return BackupContentDao.insert(context, content) > 0;
	}

	/** Replaces the working copy's rows matching where (bound to the account id) with the source's. */
	static boolean copyModuleRows(String vaultPath, String sourcePath, String[] tables, String where) {
		SQLiteDatabase db = null;
		try {
			db = openWithSource(vaultPath, sourcePath);
			for (String table : tables) {
				copyRows(db, table, where, account());
			}
			return true;
		} catch (SQLException e) {
			Logger.error(TAG, "copyModuleRows: " + e.getMessage());
			return false;
		} finally {
			closeWithSource(db);
		}
	}

	/** The path of the app's own database. */
	static String appDatabasePath(Context context) {
		return context.getDatabasePath(DatabaseHelper.MAIN_DB).getPath();
	}

	static String[] account() {
		return new String[] {String.valueOf(AppState.getInstance().getUserId())};
	}

	private static SQLiteDatabase openWithSource(String path, String sourcePath) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("ATTACH DATABASE ? AS src", new Object[] {sourcePath});
		return db;
	}

	private static void closeWithSource(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.execSQL("DETACH DATABASE src");
			} catch (SQLException e) {
				// not attached
			}
			db.close();
		}
	}

	static boolean hasTable(SQLiteDatabase db, String schema, String table) {
		Cursor c = db.rawQuery("SELECT 1 FROM " + schema + ".sqlite_master WHERE type = 'table' AND name = ?",
				new String[] {table});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private static void clearTable(SQLiteDatabase db, String table) {
		if (hasTable(db, "main", table)) {
			db.execSQL("DELETE FROM main." + table);
		}
	}

	private static void copyRows(SQLiteDatabase db, String table, String where, String[] args) {
		if (hasTable(db, "main", table) && hasTable(db, "src", table)) {
			db.execSQL("DELETE FROM main." + table + " WHERE " + where, args);
			db.execSQL("INSERT INTO main." + table + " SELECT * FROM src." + table + " WHERE " + where, args);
		}
	}

	// ---- the filter helpers' copies in the cloud database (MSGCloud.db), as tables bcl_<name>

	/** Copies the account's rows of the app's tables into the cloud database, replacing older copies. */
	static void saveCopies(Context context, String[] tables) {
		DatabaseManager.init();
		SQLiteDatabase db = DatabaseManager.dbHelper.getWritableDatabase();
		db.execSQL("ATTACH DATABASE ? AS src", new Object[] {appDatabasePath(context)});
		try {
			for (String table : tables) {
				db.execSQL("DROP TABLE IF EXISTS main.bcl_" + table);
				if (hasTable(db, "src", table)) {
					db.execSQL("CREATE TABLE main.bcl_" + table + " AS SELECT * FROM src." + table
							+ " WHERE authorityId = ?", account());
				}
			}
		} catch (SQLException e) {
			Logger.error(TAG, "saveCopies: " + e.getMessage());
		} finally {
			db.execSQL("DETACH DATABASE src");
		}
	}

	/** Drops the copies, if the cloud database was opened. */
	static void dropCopies(String[] tables) {
		if (DatabaseManager.dbHelper == null) {
			return;
		}
		SQLiteDatabase db = DatabaseManager.dbHelper.getWritableDatabase();
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS main.bcl_" + table);
		}
	}

	/** Writes the copies kept in the cloud database into the database at targetPath. */
	static void applyCopies(DatabaseHelper cloud, String targetPath, String[] tables) {
		if (cloud == null) {
			cloud = DatabaseManager.dbHelper;
		}
		if (cloud == null) {
			return;
		}
		SQLiteDatabase db = cloud.getWritableDatabase();
		db.execSQL("ATTACH DATABASE ? AS dst", new Object[] {targetPath});
		try {
			for (String table : tables) {
				if (hasTable(db, "main", "bcl_" + table) && hasTable(db, "dst", table)) {
					db.execSQL("INSERT OR REPLACE INTO dst." + table + " SELECT * FROM main.bcl_" + table);
				}
			}
		} catch (SQLException e) {
			Logger.error(TAG, "applyCopies: " + e.getMessage());
		} finally {
			db.execSQL("DETACH DATABASE dst");
		}
	}
}
