/*
 * Stores and reads backup task records in a SQLite table named BackupTaskList, with each static
 * method getting the shared DatabaseHelper instance, running one query or write, and passing the
 * database (and any cursor) to DatabaseHelper.closeQuietly in a finally block. Rows are keyed by
 * FIELD1, which insertTask sets to one more than the largest existing FIELD1 read through
 * getMaxTaskId, so ordering by "FIELD1 desc" puts the newest row first. The read methods map the
 * same ten columns back onto a BackupTask, with startTime and totalSize stored as doubles and cast
 * back to long. Exceptions thrown inside each method's try block are printed and swallowed, so
 * callers get 0, false, null or a partly filled list instead of an exception, and a null context
 * returns that default at once.
 */
package app.aeskey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.aeskey.db.DatabaseHelper;
import app.cloud.transfer.BackupTask;
import app.cloud.transfer.model.BackupTaskList;
import app.util.Logger;

/**
 * Holds no state of its own; the only thing the methods share is the database reached through
 * DatabaseHelper.instance, which each method sets up with initialize before use.
 */
public class BackupTaskDao {

    /**
     * Returns the row ID reported by SQLiteDatabase.insert (-1 when the insert fails without
     * throwing), or 0 for a null context, a null task or a thrown exception. The task's own id
     * field is ignored; the stored FIELD1 comes only from getMaxTaskId.
     */
    public static long insertTask(Context context, BackupTask task) {
        if (context == null || task == null) return 0;
        // The next key comes from a separate read done before this method takes its own handle. If
        // the highest FIELD1 is 41 the new row gets 42; on an empty table getMaxTaskId returns 0,
        // so the first row gets FIELD1 = 1.
        long maxTaskId = getMaxTaskId(context);

        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        ContentValues taskValues = new ContentValues();
        long taskId = 0;

        try {
            taskValues.put("FIELD1", maxTaskId + 1);
            taskValues.put("FIELD2", task.deviceModel);
            taskValues.put("FIELD3", task.platform);
            taskValues.put("FIELD4", task.vaultTier);
            taskValues.put("FIELD5", task.result);
            taskValues.put("FIELD6", task.backupTime);
            // startTime and totalSize are written as doubles and read back with getDouble cast to
            // long. For example, 1048576 is stored as 1048576.0 and comes back as 1048576; longs
            // above 2^53 cannot all be held exactly as doubles.
            taskValues.put("FIELD7", (double) task.startTime);
            taskValues.put("FIELD8", (double) task.totalSize);
            taskValues.put("FIELD9", task.status);
            taskValues.put("FIELD10", task.message);

            // insert reports failure as -1 instead of throwing, and that value is returned
            // unchanged.
            taskId = db.insert("BackupTaskList", null, taskValues);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeQuietly(db, null);
        }
        return taskId;
    }

    /**
     * Returns true only when the delete committed. Returns false for a null context, or when the
     * delete threw and the transaction was rolled back.
     */
    public static boolean clearTasks(Context context){
        if(context == null)return false;

        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        boolean cleared = false;
        try {
            db.beginTransaction();
            // A null where clause makes delete remove every row in the table.
            db.delete("BackupTaskList", null, null);
            db.setTransactionSuccessful();
            // Set only after setTransactionSuccessful, so if delete throws this stays false and
            // endTransaction rolls the delete back.
            cleared = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseHelper.closeQuietly(db,null);
        }
        return cleared;
    }

    /**
     * Returns every row whose FIELD9 is 5 or 7, highest FIELD1 first, as a BackupTaskList. It
     * returns null for a null context or a null cursor, and an empty list when nothing matches. If
     * reading fails partway, the rows already added are still returned.
     */
    public static BackupTaskList getActiveTasks(Context context) {
        if (context == null) return null;

        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        Cursor cursor = null;
        BackupTaskList taskList = null;
        try {
            // The two placeholders take "5" and "7", so the IN clause matches a row with either
            // FIELD9 value.
            cursor = db.query("BackupTaskList", null, "FIELD9 in(?,?)", new String[]{"5", "7"}, null,
                    null, "FIELD1 desc ", null);
            if (cursor == null) {
                return taskList;
            }
            taskList = new BackupTaskList();
            // Column positions are looked up once from the cursor and reused for each row in the
            // loop below.
            int FIELD1_COLUMN_INDEX = cursor.getColumnIndex("FIELD1");
            int FIELD2_COLUMN_INDEX = cursor.getColumnIndex("FIELD2");
            int FIELD3_COLUMN_INDEX = cursor.getColumnIndex("FIELD3");
            int FIELD4_COLUMN_INDEX = cursor.getColumnIndex("FIELD4");
            int FIELD5_COLUMN_INDEX = cursor.getColumnIndex("FIELD5");
            int FIELD6_COLUMN_INDEX = cursor.getColumnIndex("FIELD6");
            int FIELD7_COLUMN_INDEX = cursor.getColumnIndex("FIELD7");
            int FIELD8_COLUMN_INDEX = cursor.getColumnIndex("FIELD8");
            int FIELD9_COLUMN_INDEX = cursor.getColumnIndex("FIELD9");
            int FIELD10_COLUMN_INDEX = cursor.getColumnIndex("FIELD10");
            // Each matching row becomes a new BackupTask appended in cursor order, which keeps the
            // descending FIELD1 order of the query.
            while (cursor.moveToNext()) {
                BackupTask backupTask = new BackupTask();
                backupTask.id = cursor.getInt(FIELD1_COLUMN_INDEX);
                backupTask.deviceModel = cursor.getString(FIELD2_COLUMN_INDEX);
                backupTask.platform = cursor.getString(FIELD3_COLUMN_INDEX);
                backupTask.vaultTier = cursor.getString(FIELD4_COLUMN_INDEX);
                backupTask.result = cursor.getInt(FIELD5_COLUMN_INDEX);
                backupTask.backupTime = cursor.getLong(FIELD6_COLUMN_INDEX);
                backupTask.startTime = (long) cursor.getDouble(FIELD7_COLUMN_INDEX);
                backupTask.totalSize = (long) cursor.getDouble(FIELD8_COLUMN_INDEX);
                backupTask.status = cursor.getInt(FIELD9_COLUMN_INDEX);
                backupTask.message = cursor.getString(FIELD10_COLUMN_INDEX);

                taskList.add(backupTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeQuietly(db, cursor);
        }
        return taskList;
    }

    /**
     * Returns the row with the largest FIELD1 whatever its status, or null when the table is empty
     * or the read fails.
     */
    public static BackupTask getLatestTask(Context context) {
        if (context == null) return null;

        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        Cursor cursor = null;
        BackupTask task = null;
        try {
            cursor = db.query("BackupTaskList", null, null, null, null,
                    null, "FIELD1 desc ", "1");
            if (cursor == null) {
                return task;
            }
            int FIELD1_COLUMN_INDEX = cursor.getColumnIndex("FIELD1");
            int FIELD2_COLUMN_INDEX = cursor.getColumnIndex("FIELD2");
            int FIELD3_COLUMN_INDEX = cursor.getColumnIndex("FIELD3");
            int FIELD4_COLUMN_INDEX = cursor.getColumnIndex("FIELD4");
            int FIELD5_COLUMN_INDEX = cursor.getColumnIndex("FIELD5");
            int FIELD6_COLUMN_INDEX = cursor.getColumnIndex("FIELD6");
            int FIELD7_COLUMN_INDEX = cursor.getColumnIndex("FIELD7");
            int FIELD8_COLUMN_INDEX = cursor.getColumnIndex("FIELD8");
            int FIELD9_COLUMN_INDEX = cursor.getColumnIndex("FIELD9");
            int FIELD10_COLUMN_INDEX = cursor.getColumnIndex("FIELD10");
            while (cursor.moveToNext()) {
                task = new BackupTask();
                task.id = cursor.getInt(FIELD1_COLUMN_INDEX);
                task.deviceModel = cursor.getString(FIELD2_COLUMN_INDEX);
                task.platform = cursor.getString(FIELD3_COLUMN_INDEX);
                task.vaultTier = cursor.getString(FIELD4_COLUMN_INDEX);
                task.result = cursor.getInt(FIELD5_COLUMN_INDEX);
                task.backupTime = cursor.getLong(FIELD6_COLUMN_INDEX);
                task.startTime = (long) cursor.getDouble(FIELD7_COLUMN_INDEX);
                task.totalSize = (long) cursor.getDouble(FIELD8_COLUMN_INDEX);
                task.status = cursor.getInt(FIELD9_COLUMN_INDEX);
                task.message = cursor.getString(FIELD10_COLUMN_INDEX);

                // Stops after the first row, which under "FIELD1 desc" holds the highest key.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeQuietly(db, cursor);
        }
        return task;
    }

    /**
     * Returns the newest row with FIELD9 = 5 and FIELD5 = 0, or null when none exists. It differs
     * from findPendingTask only in the extra FIELD5 condition.
     */
    public static BackupTask getLatestPendingTask(Context context) {
        if (context == null) return null;

        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        Cursor cursor = null;
        BackupTask task = null;
        try {
            // Both values are passed as strings, "5" for FIELD9 and "0" for FIELD5.
            cursor = db.query("BackupTaskList", null, "FIELD9 = ? and FIELD5 = ? ", new String[]{"5", "0"}, null,
                    null, "FIELD1 desc ", "1");
            if (cursor == null) {
                return task;
            }
            int FIELD1_COLUMN_INDEX = cursor.getColumnIndex("FIELD1");
            int FIELD2_COLUMN_INDEX = cursor.getColumnIndex("FIELD2");
            int FIELD3_COLUMN_INDEX = cursor.getColumnIndex("FIELD3");
            int FIELD4_COLUMN_INDEX = cursor.getColumnIndex("FIELD4");
            int FIELD5_COLUMN_INDEX = cursor.getColumnIndex("FIELD5");
            int FIELD6_COLUMN_INDEX = cursor.getColumnIndex("FIELD6");
            int FIELD7_COLUMN_INDEX = cursor.getColumnIndex("FIELD7");
            int FIELD8_COLUMN_INDEX = cursor.getColumnIndex("FIELD8");
            int FIELD9_COLUMN_INDEX = cursor.getColumnIndex("FIELD9");
            int FIELD10_COLUMN_INDEX = cursor.getColumnIndex("FIELD10");
            while (cursor.moveToNext()) {
                task = new BackupTask();
                task.id = cursor.getInt(FIELD1_COLUMN_INDEX);
                task.deviceModel = cursor.getString(FIELD2_COLUMN_INDEX);
                task.platform = cursor.getString(FIELD3_COLUMN_INDEX);
                task.vaultTier = cursor.getString(FIELD4_COLUMN_INDEX);
                task.result = cursor.getInt(FIELD5_COLUMN_INDEX);
                task.backupTime = cursor.getLong(FIELD6_COLUMN_INDEX);
                task.startTime = (long) cursor.getDouble(FIELD7_COLUMN_INDEX);
                task.totalSize = (long) cursor.getDouble(FIELD8_COLUMN_INDEX);
                task.status = cursor.getInt(FIELD9_COLUMN_INDEX);
                task.message = cursor.getString(FIELD10_COLUMN_INDEX);

                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeQuietly(db, cursor);
        }
        return task;
    }

    /**
     * Returns the newest row with FIELD9 = 5 whatever its FIELD5, or null when none exists. Unlike
     * the other readers, it writes progress and failures to Logger under the tag "btldb".
     */
    public static BackupTask findPendingTask(Context context) {
        if (context == null) {
            Logger.info("btldb","context null");
            return null;
        }

        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        Cursor cursor = null;
        BackupTask task = null;
        try {
            cursor = db.query("BackupTaskList", null, "FIELD9 = ? ", new String[]{"5"}, null,
                    null, "FIELD1 desc ", "1");
            // Logs the cursor object before the null check, so a null cursor also shows up in the
            // log.
            Logger.info("btldb","cursor = "+cursor);
            if (cursor == null) {
                return task;
            }
            int FIELD1_COLUMN_INDEX = cursor.getColumnIndex("FIELD1");
            int FIELD2_COLUMN_INDEX = cursor.getColumnIndex("FIELD2");
            int FIELD3_COLUMN_INDEX = cursor.getColumnIndex("FIELD3");
            int FIELD4_COLUMN_INDEX = cursor.getColumnIndex("FIELD4");
            int FIELD5_COLUMN_INDEX = cursor.getColumnIndex("FIELD5");
            int FIELD6_COLUMN_INDEX = cursor.getColumnIndex("FIELD6");
            int FIELD7_COLUMN_INDEX = cursor.getColumnIndex("FIELD7");
            int FIELD8_COLUMN_INDEX = cursor.getColumnIndex("FIELD8");
            int FIELD9_COLUMN_INDEX = cursor.getColumnIndex("FIELD9");
            int FIELD10_COLUMN_INDEX = cursor.getColumnIndex("FIELD10");
            while (cursor.moveToNext()) {
                // Logged once at most, since the loop breaks after the first row.
                Logger.info("btldb","btb");
                task = new BackupTask();
                task.id = cursor.getInt(FIELD1_COLUMN_INDEX);
                task.deviceModel = cursor.getString(FIELD2_COLUMN_INDEX);
                task.platform = cursor.getString(FIELD3_COLUMN_INDEX);
                task.vaultTier = cursor.getString(FIELD4_COLUMN_INDEX);
                task.result = cursor.getInt(FIELD5_COLUMN_INDEX);
                task.backupTime = cursor.getLong(FIELD6_COLUMN_INDEX);
                task.startTime = (long) cursor.getDouble(FIELD7_COLUMN_INDEX);
                task.totalSize = (long) cursor.getDouble(FIELD8_COLUMN_INDEX);
                task.status = cursor.getInt(FIELD9_COLUMN_INDEX);
                task.message = cursor.getString(FIELD10_COLUMN_INDEX);

                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception's message goes to Logger as well as to the stack trace, and the method
            // then returns null or whatever task was built before the failure.
            Logger.info("btldb","e:"+e.getLocalizedMessage());
        } finally {
            DatabaseHelper.closeQuietly(db, cursor);
        }
        return task;
    }

    /**
     * Returns the largest FIELD1 in the table, or 0 for a null context, an empty table or a failed
     * read. insertTask relies on the 0 case to start keys at 1.
     */
    public static long getMaxTaskId(Context context) {
        if (context == null) return 0;

        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        Cursor cursor = null;
        long maxTaskId = 0;
        try {
            // Sorting descending with limit 1 yields only the top row; for keys 3, 7 and 5 it
            // returns the row with 7.
            cursor = db.rawQuery("select * from BackupTaskList order by FIELD1 desc limit 1 ", null);
            if (cursor != null) {
                int FIELD1_COLUMN_INDEX = cursor.getColumnIndex("FIELD1");
                // The loop body runs at most once. When the table is empty, moveToNext is false
                // and maxTaskId keeps its initial 0.
                while (cursor.moveToNext()) {
                    maxTaskId = cursor.getInt(FIELD1_COLUMN_INDEX);

                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeQuietly(db, cursor);
        }
        return maxTaskId;
    }

    /**
     * Overwrites FIELD6, FIELD10 and FIELD8 of the row whose FIELD1 equals taskId and leaves the
     * other columns as they are. It returns true only when at least one row changed, so an unknown
     * taskId gives false.
     */
    public static boolean updateTaskResult(Context context, Long backup_time, String message, long totalSize, int taskId) {
        if (context == null) return false;
        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        // The transaction starts before the try, and the endTransaction in finally closes it on
        // both paths.
        db.beginTransaction();

        ContentValues values = new ContentValues();
        long result = 0;
        try {
            // backup_time is a boxed Long, so a null argument is stored as SQL NULL in FIELD6.
            values.put("FIELD6", backup_time);
            values.put("FIELD10", message);
            values.put("FIELD8", (double) totalSize);

            result = db.update("BackupTaskList", values, "FIELD1 = ? ", new String[]{taskId + ""});
            // If update throws, this line is skipped, endTransaction rolls back, and result stays
            // 0, so the method returns false.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseHelper.closeQuietly(db, null);
        }
        return (result > 0);
    }

    /**
     * Changes only FIELD9 of the row whose FIELD1 equals taskId. It returns true only when update
     * reports at least one changed row.
     */
    public static boolean updateTaskStatus(Context context, int status, int taskId) {
        if (context == null) return false;

        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        long result = 0;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("FIELD9", status);

            result = db.update("BackupTaskList", values, "FIELD1 = ? ", new String[]{taskId + ""});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction has its own try so that an exception from it, for example when
            // beginTransaction never succeeded, is absorbed and closeQuietly still runs.
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            DatabaseHelper.closeQuietly(db, null);
        }
        return (result > 0);
    }

    /**
     * Looks up the single row whose FIELD1 equals taskId and returns null when no row has that key
     * or the read fails.
     */
    public static BackupTask getTaskById(Context context, int taskId) {
        if (context == null) return null;

        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        Cursor cursor = null;
        BackupTask task = null;
        try {
            // taskId is turned into a string to fill the placeholder; the loop below maps only the
            // first row returned.
            cursor = db.rawQuery("select * from BackupTaskList where FIELD1 = ? ", new String[]{taskId + ""});
            if (cursor == null) {
                return task;
            }
            int FIELD1_COLUMN_INDEX = cursor.getColumnIndex("FIELD1");
            int FIELD2_COLUMN_INDEX = cursor.getColumnIndex("FIELD2");
            int FIELD3_COLUMN_INDEX = cursor.getColumnIndex("FIELD3");
            int FIELD4_COLUMN_INDEX = cursor.getColumnIndex("FIELD4");
            int FIELD5_COLUMN_INDEX = cursor.getColumnIndex("FIELD5");
            int FIELD6_COLUMN_INDEX = cursor.getColumnIndex("FIELD6");
            int FIELD7_COLUMN_INDEX = cursor.getColumnIndex("FIELD7");
            int FIELD8_COLUMN_INDEX = cursor.getColumnIndex("FIELD8");
            int FIELD9_COLUMN_INDEX = cursor.getColumnIndex("FIELD9");
            int FIELD10_COLUMN_INDEX = cursor.getColumnIndex("FIELD10");
            while (cursor.moveToNext()) {
                task = new BackupTask();
                task.id = cursor.getInt(FIELD1_COLUMN_INDEX);
                task.deviceModel = cursor.getString(FIELD2_COLUMN_INDEX);
                task.platform = cursor.getString(FIELD3_COLUMN_INDEX);
                task.vaultTier = cursor.getString(FIELD4_COLUMN_INDEX);
                task.result = cursor.getInt(FIELD5_COLUMN_INDEX);
                task.backupTime = cursor.getLong(FIELD6_COLUMN_INDEX);
                task.startTime = (long) cursor.getDouble(FIELD7_COLUMN_INDEX);
                task.totalSize = (long) cursor.getDouble(FIELD8_COLUMN_INDEX);
                task.status = cursor.getInt(FIELD9_COLUMN_INDEX);
                task.message = cursor.getString(FIELD10_COLUMN_INDEX);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeQuietly(db, cursor);
        }
        return task;
    }

    /**
     * Checks whether any task has status 5 and result flag 1.
     */
    public static boolean hasFinishedTask(Context context) {

        if (context == null) {
            return false;
        }

        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            // Fetches every matching row with all columns, although only the number of rows is
            // used.
            cursor = db.query("BackupTaskList", null, "FIELD9 = ? and FIELD5 = ? ",
                    new String[]{"5", "1"}, null, null,
                    null, null);
            if (cursor == null) {
                return false;
            }

            // getCount gives the total number of rows in the result, so count is already final on
            // the first pass. For example, three matching rows give 3 and the method returns true.
            // With no matching rows the body never runs and count stays 0.
            while (cursor.moveToNext()) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeQuietly(db, cursor);
        }

        return count > 0;
    }
}
