/*
 * Stores app settings as string key/value rows in the setting table of the database behind
 * DatabaseUtil.getHelper, opening and releasing a connection on each call. Typed savers turn ints,
 * longs and booleans into text with String.valueOf, and the typed getters parse that text back,
 * falling back to 0 or false when a key is missing or unparsable. Most other methods are second
 * names that forward to saveSetting or getSetting.
 */
package app.telvivex.db;

import app.aeskey.db.DatabaseHelper;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.Logger;

/**
 * 设置表操作
 */
public class SettingDatabase {

    /**
     * 存储一个设置项
     *
     * @param key     设置项key
     * @param value   设置项value
     * @param context 上下文
     */
    public static boolean saveSetting(String key, String value, Context context) {
        // With no context nothing is written and the call reports failure.
        if (context == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // The time column records when the row was written, as milliseconds since the epoch in
        // text form.
        values.put("time", String.valueOf(System.currentTimeMillis()));

        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
        // Deleting before inserting keeps at most one row per key when written through here; if
        // the insert then fails, the key has no row and getSetting returns "".
        db.delete("setting", "key = ? ", new String[]{key});
        long row = db.insert("setting", null, values);
        DatabaseUtil.release(db, null);

        if (row == -1) {
            Logger.error("SettingTableOperation", "saveSetting failed");
            return false;
        }
        return true;
    }

    public static int getIntSetting(String key, Context context) {
        String value = getSetting(key, context);
        int intVal = 0;
        try {
            // A missing key gives "" and a NULL column gives null; both throw
            // NumberFormatException here and leave the result 0, as does text such as "abc", while
            // "42" gives 42.
            intVal = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return intVal;
    }

    public static long getLongSetting(String key, Context context) {
        String value = getSetting(key, context);
        long longVal = 0;
        try {
            longVal = Long.parseLong(value);
        } catch (Exception e) {
        }
        return longVal;
    }

    /**
     * 获取一个设置项值
     */
    public static String getSetting(String key, Context context) {
        if (context == null) {
            return "";
        }
        // "" comes back when the key has no row or the query throws, so callers cannot tell a
        // missing key from an empty value.
        String value = "";
        SQLiteDatabase db = openReadableDatabase(context);
        Cursor cursor = null;
        try {
            cursor = db.query("setting", new String[]{"value"},
                    "key = ? ", new String[]{key},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int index = 0;
                    cursor.moveToFirst();
                    index = cursor.getColumnIndex("value");
                    value = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.release(db, cursor);
        }
        return value;
    }

    public static final SQLiteDatabase openReadableDatabase(Context context) {
        DatabaseHelper helper = DatabaseUtil.getHelper(context);
        return helper.getReadableDatabase();
    }

    public static boolean saveSetting(String key, boolean value, Context context) {
        return saveSetting(key, String.valueOf(value), context);
    }

    public static boolean saveSetting(String key, int value, Context context) {
        return saveSetting(key, String.valueOf(value), context);
    }

    public static boolean saveSetting(String key, long value, Context context) {
        return saveSetting(key, String.valueOf(value), context);
    }

    public static boolean getBooleanSetting(String key, Context context) {
        String boolValue = getSetting(key, context);
        // Only the exact text "true", as written by saveSetting(key, true, ...), gives true;
        // "TRUE" or "1" give false.
        if (boolValue.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除所有自动存储项
     */
    public static boolean clearSettings(Context context) {
        DatabaseHelper helper = DatabaseUtil.getHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        int num = db.delete("setting", null, null);
        DatabaseUtil.release(db, null);
        // True only when at least one row was removed, so clearing an empty table reports false.
        if (num > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean saveBooleanSetting(String key, boolean value, Context context) {
        return saveSetting(key, value, context);
    }

    public static boolean putBoolean(String key, boolean value, Context context) {
        return saveSetting(key, value, context);
    }

    public static boolean saveIntSetting(String key, int value, Context context) {
        return saveSetting(key, value, context);
    }

    public static boolean saveLongSetting(String key, long value, Context context) {
        return saveSetting(key, value, context);
    }

    public static String getString(String key, Context context) {
        return getSetting(key, context);
    }

    public static boolean putString(String key, String value, Context context) {
        return saveSetting(key, value, context);
    }
}
