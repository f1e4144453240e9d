/*
 * Keeps serialized upload and download tasks as blobs in the transferTask table, each row tagged
 * with a message id, a type and an authority id. Inserts always set data1 to 1, and queryTasks
 * returns only rows whose data1 is 1 and whose blob is non-null, in the order SQLite yields them.
 * The methods without a context parameter pass null to DatabaseUtil.getHelper.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.util.Logger;

public class TransferTaskTable {
    public static boolean insertDownloadTask(long mid, int authorityId, byte[] task) {
        return insertTask(mid, authorityId, "download", task, null);
    }

    public static boolean insertUploadTask(long mid, int authorityId, byte[] task) {
        return insertTask(mid, authorityId, "upload", task, null);
    }

    public static ArrayList<byte[]> getUploadTasks(int authorityId) {
        return queryTasks(authorityId, "upload", null);
    }

    public static ArrayList<byte[]> getDownloadTasks(int authorityId) {
        return queryTasks(authorityId, "download", null);
    }

    /**
     * Matches on msgId alone, so upload and download rows with the same id both get the new bytes;
     * true is returned whatever number of rows changed.
     */
    public static boolean updateTaskBytes(long mid, byte[] taskBytes) {
        // Content Values
        ContentValues values = new ContentValues();
        values.put("taskBytes", taskBytes);

        String whereClause = "msgId = ?";
        String[] whereArgs = new String[]{String.valueOf(mid)};

        SQLiteDatabase db = DatabaseUtil.getHelper(null).getWritableDatabase();
        db.update("transferTask", values, whereClause, whereArgs);
        return true;
    }

    /**
     * Removes every row with this msgId, whatever its type or authority.
     */
    public static boolean deleteTaskByMsgId(long mid) {
        SQLiteDatabase db = DatabaseUtil.getHelper(null).getWritableDatabase();
        String sql = "delete from transferTask where msgId = ?";
        String[] selectionArgs = {String.valueOf(mid)};
        db.execSQL(sql, selectionArgs);
        DatabaseUtil.release(db, null);

        return true;
    }

    public static boolean deleteTasksByAuthority(int authorityId) {
        SQLiteDatabase db = DatabaseUtil.getHelper(null).getWritableDatabase();
        String sql = "delete from transferTask where authorityId = ?";
        String[] selectionArgs = {String.valueOf(authorityId)};
        db.execSQL(sql, selectionArgs);
        DatabaseUtil.release(db, null);

        return true;
    }

    /**
     * msgId is stored as text and the update and delete methods bind it as text too, so the same
     * id matches in each. Setting data1 to 1 is what lets queryTasks return the row. True is
     * returned regardless of the insert outcome.
     */
    public static boolean insertTask(long mid, int authorityId, String type, byte[] taskBytes, Context context) {
        // Content Values
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("msgId", String.valueOf(mid));
        values.put("authorityId", authorityId);
        values.put("taskBytes", taskBytes);
        values.put("data1", 1);

        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
        db.insert("transferTask", null, values);
        DatabaseUtil.release(db, null);
        return true;
    }

    public static ArrayList<byte[]> queryTasks(int authorityId, String type, Context context) {
        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();

        String sql = "select * from transferTask where type = ? and authorityId = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{type, String.valueOf(authorityId)});
        ArrayList<byte[]> tasks = new ArrayList<byte[]>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("taskBytes");
                byte[] task_bytes = cursor.getBlob(index);

                index = cursor.getColumnIndex("data1");
                int state = cursor.getInt(index);
                // Rows with a null blob, or a data1 other than 1, are left out of the result.
                if (task_bytes != null && state == 1) {
                    tasks.add(task_bytes);
                }
            }
        }

        DatabaseUtil.release(db, cursor);

        // Logs the type and the number of tasks returned, for example "upload: 3".
        Logger.info("readTasks", type + ": " + tasks.size());
        return tasks;
    }

}
