/*
 * Looks up which area codes share a city with a given code, reading a prebuilt SQLite file that is
 * copied from the app assets into AppPaths.dbDir when the singleton is first built. Each lookup
 * opens the file into the database field, queries the SameCity table, and closes both cursor and
 * database in finally, so no connection stays open between calls.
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

public class SameCityAreaCodeDb {

	public static SameCityAreaCodeDb instance;
	public SQLiteDatabase database;

	public SameCityAreaCodeDb() {
		ensureDatabaseCopied();
	}

	/**
	 * Only existence is checked, so a file already in dbDir is kept as it is and the asset is not
	 * copied again.
	 */
	public static final void ensureDatabaseCopied() {
		File file = new File(AppPaths.dbDir + "us_area_code_samecity.db");
		if (!file.exists()) {
			AssetManager assetManager = AppState.getInstance().getContext().getAssets();
			TelviVexUtils.copyAsset(assetManager, "us_area_code_samecity.db", AppPaths.dbDir + "us_area_code_samecity.db");
		}
	}

	public static SameCityAreaCodeDb getInstance() {
		if (instance == null) {
			instance = new SameCityAreaCodeDb();
		}
		return instance;
	}

	/**
	 * Takes the first matching row whose samecity value is non-empty and splits it on "/", so
	 * "A/B/C" gives three entries. No match, or an exception, gives an empty vector.
	 */
	public Vector<String> getSameCityCodes(String areaCode) {
		Vector<String> sameCityCodes = new Vector<String>();
		Cursor cursor = null;
		openDatabase();
		try {
			cursor = database.query("SameCity", null, "areacode=?", new String[]{areaCode}, null, null, null);
			if (cursor == null) {
				closeDatabase();
				return sameCityCodes;
			}
			int index = cursor.getColumnIndex("samecity");
			while (cursor.moveToNext()) {
				String areaCodeIndex = cursor.getString(index);
				if (StringUtil.isEmpty(areaCodeIndex)) {
					continue;
				}
				Collections.addAll(sameCityCodes, areaCodeIndex.split("/"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return sameCityCodes;
	}

	public final void openDatabase() {
		database = SQLiteDatabase.openOrCreateDatabase(AppPaths.dbDir + "us_area_code_samecity.db", null);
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
