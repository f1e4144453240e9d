/*
 * Looks up phone area records in a bundled SQLite table. Building the object, normally through the
 * lazily created shared instance, deletes an older database file from the app data directory and
 * copies the bundled asset there. Each query method opens the copied file into the shared database
 * field, reads rows from tb_private_code into CodeBean objects, and closes the cursor and the
 * database in its finally block, so no connection stays open between calls. A separate check tests
 * area codes against a fixed in-memory list and does not touch the database.
 */
package app.telvivex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import app.core.AppState;
import app.model.net.AppPaths;
import app.util.TelviVexUtils;

import ws.cysano.im.telvivex.bean.CodeBean;

public class CountryCodeDb {
    /**
     * Reassigned by every openDatabase call and closed by closeDatabase, so it is only meant to be
     * used between those two calls inside one query method.
     */
    public SQLiteDatabase database;
    public static CountryCodeDb instance = null;

    public CountryCodeDb() {
        // remove the old country_code.db and copy the bundled country code db from assets
        copyCountryDb();
    }

    /**
     * The first call creates the instance, which runs the asset copy. Later calls return the same
     * object without copying again.
     */
    public static CountryCodeDb getInstance() {
        if (null == instance) {
            instance = new CountryCodeDb();
        }
        return instance;
    }

    public static final void copyCountryDb() {
        // The file deleted here has a different name from the one copied below and opened by
        // openDatabase.
        File file = new File(AppPaths.dataPath + "country_code.db");
        if (file.exists()) {
            file.delete();
        }

        // The asset manager comes from AppState's Context, so AppState must already hold a Context
        // when the first instance is built.
        String country_db = "country_code_2002008.db";
        // copy country code db from assets
        TelviVexUtils.copyAsset(AppState
                        .getInstance()
                        .getContext()
                        .getAssets(),
                country_db,
                AppPaths.dataPath + country_db);
    }

    public ArrayList<CodeBean> findByAreaPrefix(String prefix) {
        ArrayList<CodeBean> codes = new ArrayList<>();
        // Null, empty or whitespace-only input returns an empty list without opening the database.
        if (null == prefix || prefix.trim().length() == 0) {
            return codes;
        }

        openDatabase();

        Cursor cursor = null;
        try {
            // The LIKE pattern is the prefix plus %, so "ab" matches any area that starts with ab.
            // SQLite's LIKE ignores ASCII case by default, and a % or _ inside the prefix acts as
            // a wildcard. Rows come back in _id order.
            cursor = database.query("tb_private_code",
                    null, "area like ?",
                    new String[]{prefix + "%"}, null, null, "_id asc");
            if (cursor != null) {
                int countryCodeIndex = cursor
                        .getColumnIndex("country_code");
                int areaCodeIndex = cursor
                        .getColumnIndex("area_code");
                // The state column fills CodeBean.code and the area column fills requestId, and
                // every query in this class uses the same mapping.
                int codeIndex = cursor.getColumnIndex("state");
                int requestIdIndex = cursor.getColumnIndex("area");

                while (cursor.moveToNext()) {
                    CodeBean code = new CodeBean();
                    code.countryCode = cursor.getInt(countryCodeIndex);
                    code.areaCode = cursor.getInt(areaCodeIndex);
                    code.code = cursor.getString(codeIndex);
                    code.requestId = cursor.getString(requestIdIndex);
                    codes.add(code);
                }
            }
        } catch (Exception e) {
            // Any query or read failure is printed, and the rows collected before it are returned.
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return codes;
    }

    public final void openDatabase() {
        // If the asset copy has not run, this creates an empty database at the path. The query on
        // tb_private_code then fails, and the callers catch that failure.
        database = SQLiteDatabase.openOrCreateDatabase(AppPaths.dataPath + "country_code_2002008.db", null);
    }

    public ArrayList<CodeBean> findByExactArea(String target) {
        ArrayList<CodeBean> codes = new ArrayList<>();
        if (null == target || target.trim().length() == 0) {
            return codes;
        }

        openDatabase();

        Cursor cursor = null;
        try {
            // Matches area exactly, unlike the prefix search. The same rules for empty input and
            // errors apply.
            cursor = database.query("tb_private_code",
                    null, "area = ?",
                    new String[]{target}, null, null, "_id asc");
            if (cursor != null) {
                int countryCodeIndex = cursor
                        .getColumnIndex("country_code");
                int areaCodeIndex = cursor
                        .getColumnIndex("area_code");
                int codeIndex = cursor.getColumnIndex("state");
                int requestIdIndex = cursor.getColumnIndex("area");

                while (cursor.moveToNext()) {
                    CodeBean code = new CodeBean();
                    code.countryCode = cursor.getInt(countryCodeIndex);
                    code.areaCode = cursor.getInt(areaCodeIndex);
                    code.code = cursor.getString(codeIndex);
                    code.requestId = cursor.getString(requestIdIndex);
                    codes.add(code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return codes;
    }

    /**
     * use area_code to check Canada country
     *
     * @return true if a Canada record exists for the area code
     */
    public boolean hasCanadaRecord(int areaCode) {
        ArrayList<CodeBean> needUnlockedCode = new ArrayList<>();
        // area codes below 200 are not looked up
        if (areaCode < 200) {
            // For example, 199 returns false without opening the database, while 200 goes to the
            // query.
            return false;
        }
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("tb_private_code", null, "area_code=" + areaCode, null, null, null, null);
            if (cursor != null) {
                int countryCodeIndex = cursor
                        .getColumnIndex("country_code");
                int areaCodeIndex = cursor
                        .getColumnIndex("area_code");
                int codeIndex = cursor.getColumnIndex("state");
                int requestIdIndex = cursor.getColumnIndex("area");

                while (cursor.moveToNext()) {
                    CodeBean code = new CodeBean();
                    code.countryCode = cursor.getInt(countryCodeIndex);
                    code.areaCode = cursor.getInt(areaCodeIndex);
                    code.code = cursor.getString(codeIndex);
                    code.requestId = cursor.getString(requestIdIndex);
                    // Returns true on the first row whose state column is exactly "Canada", with
                    // case counting. The finally block still closes the cursor and the database on
                    // this early return.
                    if (code.code != null && code.code.equals("Canada")) {
                        return true;
                    }
                }
            }

            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return false;
    }

    /**
     * A pure lookup in a fixed list of 23 codes that does not use the database. For example, 416
     * returns true and 415 returns false.
     */
    public boolean isCanadianAreaCode(int areaCode) {
        Integer[] canadianAreaCodes = {204, 250, 289, 306, 403, 416, 418, 450,
                506, 514, 519, 604, 613, 647, 705, 709, 778, 780, 807, 819,
                867, 902, 905};

        for (Integer i : canadianAreaCodes) {
            // Each Integer is unboxed for the comparison, so the values compare as numbers.
            if (areaCode == i) {
                return true;
            }
        }
        return false;
    }


    public final void closeCursor(Cursor cursor) {
        if (null != cursor) {
            cursor.close();
        }
    }

    public final void closeDatabase() {
        // Closing does not clear the field, and the next query reopens it through openDatabase.
        if (null != database) {
            database.close();
        }
    }
}
