/*
 * Returns the area codes listed as nearby to a given US area code, from a prebuilt SQLite file
 * copied out of the app assets into AppPaths.dbDir when the singleton is first built. Every lookup
 * opens the file into the shared database field, queries usAreaCodeNearbyList, and closes cursor
 * and database in finally.
 */
package app.telvivex.db;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

import app.core.AppState;
import app.model.net.AppPaths;
import app.util.TelviVexUtils;
import app.util.StringUtil;

public class UsAreaCodeDb {

	public static UsAreaCodeDb instance;
	public SQLiteDatabase database;

	public UsAreaCodeDb() {
		ensureDatabaseCopied();
	}

	public static final void ensureDatabaseCopied() {
		File file = new File(AppPaths.dbDir + "us_area_code.db");
		if (!file.exists()) {
			AssetManager assetManager = AppState.getInstance().getContext().getAssets();
			TelviVexUtils.copyAsset(assetManager, "us_area_code.db", AppPaths.dbDir + "us_area_code.db");
		}
	}

	public static UsAreaCodeDb getInstance() {
		if (instance == null) {
			instance = new UsAreaCodeDb();
		}
		return instance;
	}

	/**
	 * Later rows are ignored once one row with a non-empty nearByCode is found; its value is split
	 * on "/", so "A/B" yields two codes. With no such row, or on an exception, the vector comes
	 * back empty.
	 */
	public Vector<String> getNearbyAreaCodes(String areaCode) {
		Vector<String> nearByCodes = new Vector<String>();
		Cursor cursor = null;
		openDatabase();
		try {
			cursor = database.query("usAreaCodeNearbyList", null, "areaCode=?", new String[]{areaCode}, null, null, null);
			if (cursor == null) {
				closeDatabase();
				return nearByCodes;
			}
			int index = cursor.getColumnIndex("nearByCode");
			while (cursor.moveToNext()) {
				String areaCodeIndex = cursor.getString(index);
				if (StringUtil.isEmpty(areaCodeIndex)) {
					continue;
				}
				Collections.addAll(nearByCodes, areaCodeIndex.split("/"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return nearByCodes;
	}

	public final void openDatabase() {
		database = SQLiteDatabase.openOrCreateDatabase(AppPaths.dbDir + "us_area_code.db", null);
	}

	public final void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}

	public final void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
