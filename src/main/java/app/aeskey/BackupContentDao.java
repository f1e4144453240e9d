/*
 * Stores BackupContent records in the SQLite table BackupContentList through static calls, mapping
 * object fields to columns FIELD1 to FIELD16, with FIELD1 as the numeric row id. Every method
 * initialises DbManager with the context, takes the writable database from DbManager.helper, runs
 * one query or statement, and passes the database (and any cursor) to DbManager.close in a finally
 * block, so no connection or cursor is held between calls. insert numbers a new row by calling
 * getLastId first, and update falls back to insert when no row has the given id. Exceptions are
 * caught and printed, so callers learn of failure only through the return value: 0, false, null or
 * a partly filled list, and several deletes return true regardless.
 */
package app.aeskey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.aeskey.db.DbManager;
import app.cloud.transfer.item.BackupContent;
import app.util.DateTextUtil;

/**
 * Has only static methods and no fields, so each call works against the database afresh and calls
 * may come in any order.
 */
public class BackupContentDao {

    /**
     * 插入一条记录，id为当前最大id加一
     */
    public static long insert(Context context, BackupContent bc){
        if(context != null && bc != null){
            // Reads the current maximum FIELD1 with its own separate open and close of the
            // database, before this method opens it again; on an empty table or a failed read
            // getLastId gives 0, so the first row gets id 1.
            long id = getLastId(context);

            DbManager.init(context);
            SQLiteDatabase db = DbManager.helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            // res starts at 0, so an exception inside the try leaves a value that update treats as
            // failure through its res>0 test.
            long res = 0;
            try {
                // Worked example: if the highest FIELD1 is 7, id becomes 8 and is written
                // explicitly into FIELD1 rather than left for SQLite to assign.
                id++;

                values.put("FIELD1", id);
                values.put("FIELD2", bc.key);
                values.put("FIELD3", bc.value);
                values.put("FIELD4", bc.length);
                values.put("FIELD5", bc.sourceType);
                values.put("FIELD6", bc.state);
                values.put("FIELD7", bc.label);
                values.put("FIELD8", bc.type);

                values.put("FIELD9", bc.status);
                values.put("FIELD10", bc.count);
                values.put("FIELD11", bc.pending);

                values.put("FIELD12", bc.remark);
                // The long timestamp is stored as a double and read back with a (long) cast in the
                // finders; a double holds every whole number up to 2^53 (about 9.0e15) exactly, so
                // timestamps below that round-trip unchanged.
                values.put("FIELD13", (double) bc.timestamp);
                // FIELD15 and FIELD16 (extra1, extra2) are not put here, so a row created by
                // insert does not carry bc.extra1 or bc.extra2; update is the only method that
                // writes those columns.
                values.put("FIELD14", bc.detail);

                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails
                // without throwing; if it throws, res stays 0, so any value of 0 or less means no
                // row was added.
                res = db.insert("BackupContentList", null, values);
            }catch (Exception ex){
                ex.printStackTrace();
            }finally {
                // Closing in finally hands the database back even when building or inserting the
                // row throws.
                DbManager.close(db, null);
            }

            return res;
        }

        // A null context or null record inserts nothing and reports 0, the same value a thrown
        // exception leaves.
        return 0;
    }

    /**
     * 按FIELD2去重，只保留id最大的记录
     */
    public static boolean removeDuplicates(Context context){
        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();
        boolean done = false;
        // Running the delete inside a transaction makes it all-or-nothing: if execSQL throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back, and the method returns
        // false.
        db.beginTransaction();
        try {
            // Worked example: rows (FIELD1, FIELD2) = (1,'a'), (2,'a'), (3,'b') give group maxima
            // 2 and 3, so only row 1 is deleted. GROUP BY puts all NULL FIELD2 values into one
            // group, so among those rows, too, only the highest id survives.
            db.execSQL("delete from BackupContentList where FIELD1 not in ( select max(FIELD1) as FIELD1 from BackupContentList group by FIELD2);");

            db.setTransactionSuccessful();
            done = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
            DbManager.close(db, null);
        }
        return done;
    }

    /**
     * Returns the largest FIELD1 in the table, or 0 when the context is null, the table is empty
     * or the query throws; insert adds one to this to number its row.
     */
    public static long getLastId(Context context){
        if(context == null){
            return 0;
        }

        long id = 0;
        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();

        Cursor cursor = null;
        try {
            // Sorting by FIELD1 descending with limit 1 yields at most the single highest-id row,
            // so the loop below reads one value and breaks.
            String sql = "select * from BackupContentList order by FIELD1 desc limit 1 ";
            cursor = db.rawQuery(sql, null);
            if(cursor != null){

                int idIndex = cursor.getColumnIndex("FIELD1");
                while (cursor.moveToNext()){
                    id = cursor.getInt(idIndex);
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            DbManager.close(db, cursor);
        }

        return id;
    }

     /**
     * 查找所有的后台任务
     */
    public static ArrayList<BackupContent> getAll(Context context){

        // A null context gives null rather than an empty list, so callers must handle both null
        // and empty results.
        if (context == null)
            return null;

        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();

        // list stays null if rawQuery throws before the cursor is read; it is created as soon as a
        // cursor exists, so an empty table yields an empty list.
        ArrayList<BackupContent> list = null;
        Cursor cursor = null;
        try {
            String sql = "select * from BackupContentList";
            cursor = db.rawQuery(sql, null);
            if(cursor != null){
                list = new ArrayList<>();

                // Column positions are looked up once by name before the loop, so the mapping does
                // not depend on the order of columns that select * returns.
                int idIndex = cursor.getColumnIndex("FIELD1");
                int keyIndex = cursor.getColumnIndex("FIELD2");
                int valueIndex = cursor.getColumnIndex("FIELD3");
                int lengthIndex = cursor.getColumnIndex("FIELD4");
                int sourceTypeIndex = cursor.getColumnIndex("FIELD5");

                int stateIndex = cursor.getColumnIndex("FIELD6");
                int labelIndex = cursor.getColumnIndex("FIELD7");
                int typeIndex = cursor.getColumnIndex("FIELD8");

                int statusIndex = cursor.getColumnIndex("FIELD9");
                int countIndex = cursor.getColumnIndex("FIELD10");
                int pendingIndex = cursor.getColumnIndex("FIELD11");

                int remarkIndex = cursor.getColumnIndex("FIELD12");
                int timestampIndex = cursor.getColumnIndex("FIELD13");
                int detailIndex = cursor.getColumnIndex("FIELD14");

                int extra1Index = cursor.getColumnIndex("FIELD15");
                int extra2Index = cursor.getColumnIndex("FIELD16");


                // Each row becomes a fresh BackupContent; if a getter throws part-way, the catch
                // below keeps the rows already added, and that partial list is returned.
                while (cursor.moveToNext()){
                    BackupContent bc = new BackupContent();

                    bc.id = cursor.getInt(idIndex);
                    bc.key = cursor.getString(keyIndex);
                    bc.value = cursor.getString(valueIndex);
                    bc.length = cursor.getLong(lengthIndex);
                    bc.sourceType = cursor.getInt(sourceTypeIndex);
                    bc.state = cursor.getInt(stateIndex);
                    bc.label = cursor.getString(labelIndex);
                    bc.type = cursor.getInt(typeIndex);
                    bc.status = cursor.getInt(statusIndex);
                    bc.count = cursor.getInt(countIndex);
                    bc.pending = cursor.getInt(pendingIndex);
                    bc.remark = cursor.getString(remarkIndex);
                    // FIELD13 holds the timestamp as a real number; the cast drops any fractional
                    // part.
                    bc.timestamp = (long) cursor.getDouble(timestampIndex);
                    bc.detail = cursor.getString(detailIndex);
                    bc.extra1 = cursor.getString(extra1Index);
                    bc.extra2 = cursor.getString(extra2Index);

                    list.add(bc);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            DbManager.close(db, cursor);
        }

        return list;
    }

    /**
     * 按id修改，没有修改到记录时插入一条新记录
     */
    public static boolean update(Context context,BackupContent bc,int id){
        // A null context or record changes nothing and returns false. The row is chosen by the id
        // argument, not by bc.id, which this method never reads.
        if(context != null && bc != null){

            DbManager.init(context);
            SQLiteDatabase db = DbManager.helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            long res = 0;
            try {

                values.put("FIELD2", bc.key);
                values.put("FIELD3", bc.value);
                values.put("FIELD4", bc.length);
                values.put("FIELD5", bc.sourceType);
                values.put("FIELD6", bc.state);
                values.put("FIELD7", bc.label);
                values.put("FIELD8", bc.type);

                values.put("FIELD9", bc.status);
                values.put("FIELD10", bc.count);
                values.put("FIELD11", bc.pending);

                values.put("FIELD12", bc.remark);
                values.put("FIELD13", (double) bc.timestamp);
                values.put("FIELD14", bc.detail);

                // Unlike insert, update also writes extra1 and extra2.
                values.put("FIELD15", bc.extra1);
                values.put("FIELD16", bc.extra2);


                // The transaction wraps only the update; the fallback insert below runs after the
                // transaction has ended and this database has been closed, with its own open and
                // close.
                db.beginTransaction();
                // The id is bound as its decimal text, e.g. 5 becomes "5"; update returns the
                // number of rows changed, so 0 means no row has that FIELD1.
                res = db.update("BackupContentList", values,  "FIELD1 = ? ", new String[]{id+""});
                db.setTransactionSuccessful();
            }catch (Exception ex){
                ex.printStackTrace();
            }finally {
                db.endTransaction();
                DbManager.close(db, null);
            }

            // A miss (0 rows) or an exception (res still 0) falls back to insert, which gives the
            // record the current maximum id plus one rather than the requested id: updating id 5
            // when no row 5 exists and the maximum is 9 creates row 10.
            if(res<=0){
                res = insert(context, bc);
            }

            // True when at least one row was updated or the fallback insert returned a positive
            // row id.
            return res>0;
        }

        return false;
    }

    /**
     * 根据类型与名称，查询一个
     */
    public static BackupContent findByTypeAndName(Context context,int type,String key){
        // Returns null for a null context, for a key that DateTextUtil.isEmpty rejects, when no
        // row matches, or when the query throws.
        if(context != null && !DateTextUtil.isEmpty(key)){

            BackupContent bc = null;

            DbManager.init(context);
            SQLiteDatabase db = DbManager.helper.getWritableDatabase();

            Cursor cursor = null;
            try {
                // Matches type against FIELD8 and key against FIELD2, both bound as text; the null
                // column list selects every column, so the index lookups below can find FIELD1 to
                // FIELD16.
                cursor = db.query("BackupContentList",null,
                        "FIELD8 = ? and FIELD2 = ? ",new String[]{type+"",key},null,null,null);

                if(cursor != null){

                    // With no ORDER BY, SQLite does not define which matching row comes first, and
                    // the break keeps only that one; after removeDuplicates at most one row per
                    // FIELD2 remains, so at most one row can match.
                    while (cursor.moveToNext()){

                        // Column indexes are looked up inside the loop here, which costs nothing
                        // extra because the body runs at most once.
                        int idIndex = cursor.getColumnIndex("FIELD1");
                        int keyIndex = cursor.getColumnIndex("FIELD2");
                        int valueIndex = cursor.getColumnIndex("FIELD3");
                        int lengthIndex = cursor.getColumnIndex("FIELD4");
                        int sourceTypeIndex = cursor.getColumnIndex("FIELD5");

                        int stateIndex = cursor.getColumnIndex("FIELD6");
                        int labelIndex = cursor.getColumnIndex("FIELD7");
                        int typeIndex = cursor.getColumnIndex("FIELD8");

                        int statusIndex = cursor.getColumnIndex("FIELD9");
                        int countIndex = cursor.getColumnIndex("FIELD10");
                        int pendingIndex = cursor.getColumnIndex("FIELD11");

                        int remarkIndex = cursor.getColumnIndex("FIELD12");
                        int timestampIndex = cursor.getColumnIndex("FIELD13");
                        int detailIndex = cursor.getColumnIndex("FIELD14");

                        int extra1Index = cursor.getColumnIndex("FIELD15");
                        int extra2Index = cursor.getColumnIndex("FIELD16");

                        bc = new BackupContent();

                        bc.id = cursor.getInt(idIndex);
                        bc.key = cursor.getString(keyIndex);
                        bc.value = cursor.getString(valueIndex);
                        bc.length = cursor.getLong(lengthIndex);
                        bc.sourceType = cursor.getInt(sourceTypeIndex);
                        bc.state = cursor.getInt(stateIndex);
                        bc.label = cursor.getString(labelIndex);
                        bc.type = cursor.getInt(typeIndex);
                        bc.status = cursor.getInt(statusIndex);

                        bc.count = cursor.getInt(countIndex);
                        bc.pending = cursor.getInt(pendingIndex);
                        bc.remark = cursor.getString(remarkIndex);
                        bc.timestamp = (long) cursor.getDouble(timestampIndex);
                        bc.detail = cursor.getString(detailIndex);

                        bc.extra1 = cursor.getString(extra1Index);
                        bc.extra2 = cursor.getString(extra2Index);
                        break;
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }finally {
                DbManager.close(db, cursor);
            }

            return bc;

        }

        return null;
    }

    /**
     * 根据类型与FIELD3的值，查询一个
     */
    public static BackupContent findByTypeAndKey(Context context,int type,String key){
        // Same checks and null results as findByTypeAndName, but the key argument is compared with
        // FIELD3, the column that holds bc.value, not with FIELD2.
        if(context != null && !DateTextUtil.isEmpty(key)){

            BackupContent bc = null;

            DbManager.init(context);
            SQLiteDatabase db = DbManager.helper.getWritableDatabase();

            Cursor cursor = null;
            try {
                String sql = "select * from BackupContentList where FIELD8 = ? and FIELD3 = ? ";
                // Uses rawQuery with bound arguments instead of db.query; the type is bound as
                // text, e.g. 2 becomes "2".
                cursor = db.rawQuery(sql, new String[]{type+"",key});
                if(cursor != null){

                    // Only the first matching row is mapped; removeDuplicates does not make FIELD3
                    // unique, so several rows can match, and the one returned is whichever SQLite
                    // yields first.
                    while (cursor.moveToNext()){

                        int idIndex = cursor.getColumnIndex("FIELD1");
                        int keyIndex = cursor.getColumnIndex("FIELD2");
                        int valueIndex = cursor.getColumnIndex("FIELD3");
                        int lengthIndex = cursor.getColumnIndex("FIELD4");
                        int sourceTypeIndex = cursor.getColumnIndex("FIELD5");

                        int stateIndex = cursor.getColumnIndex("FIELD6");
                        int labelIndex = cursor.getColumnIndex("FIELD7");
                        int typeIndex = cursor.getColumnIndex("FIELD8");

                        int statusIndex = cursor.getColumnIndex("FIELD9");
                        int countIndex = cursor.getColumnIndex("FIELD10");
                        int pendingIndex = cursor.getColumnIndex("FIELD11");

                        int remarkIndex = cursor.getColumnIndex("FIELD12");
                        int timestampIndex = cursor.getColumnIndex("FIELD13");
                        int detailIndex = cursor.getColumnIndex("FIELD14");

                        int extra1Index = cursor.getColumnIndex("FIELD15");
                        int extra2Index = cursor.getColumnIndex("FIELD16");

                        bc = new BackupContent();

                        bc.id = cursor.getInt(idIndex);
                        bc.key = cursor.getString(keyIndex);
                        bc.value = cursor.getString(valueIndex);
                        bc.length = cursor.getLong(lengthIndex);
                        bc.sourceType = cursor.getInt(sourceTypeIndex);
                        bc.state = cursor.getInt(stateIndex);
                        bc.label = cursor.getString(labelIndex);
                        bc.type = cursor.getInt(typeIndex);
                        bc.status = cursor.getInt(statusIndex);

                        bc.count = cursor.getInt(countIndex);
                        bc.pending = cursor.getInt(pendingIndex);
                        bc.remark = cursor.getString(remarkIndex);
                        bc.timestamp = (long) cursor.getDouble(timestampIndex);
                        bc.detail = cursor.getString(detailIndex);

                        bc.extra1 = cursor.getString(extra1Index);
                        bc.extra2 = cursor.getString(extra2Index);
                        break;
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }finally {
                DbManager.close(db, cursor);
            }

            return bc;

        }

        return null;
    }

    /**
     * 根据类型，删除所有
     */
    public static boolean deleteByType(Context context, int type){
        // A null context gives false; otherwise the method returns true whether or not any row was
        // deleted or the delete threw, so the result says only that a context was given.
        if (context == null)
            return false;
        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Deletes every row whose FIELD8 equals the type, bound as its decimal text.
            db.delete("BackupContentList",
                    "FIELD8 = ? ",
                    new String[]{type+""});
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
            DbManager.close(db, null);
        }
        return true;
    }

    /**
     * 按类型与名称来删除
     */
    public static boolean deleteByNameAndType(Context context,String name,int type){

        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();

        boolean isSuccess = false;
        // deleteCount starts at 0, so a delete that throws is reported as false by the check
        // below.
        int deleteCount = 0;

        db.beginTransaction();
        try {
            // Both values must match; name is bound as given and type as its decimal text.
            deleteCount = db.delete("BackupContentList",
                    "FIELD2 = ? and FIELD8  = ? ",
                    new String[]{name, "" + type});

            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
            DbManager.close(db, null);
        }

        // Unlike deleteByType, the result comes from the delete count: true only when at least one
        // row was removed, false when none matched or the delete threw.
        if(deleteCount <= 0){
            isSuccess = false;
        }else {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * 删除该类型下除keys以外的记录
     * @param keys 表示不需要删除的内容
     */

    public static boolean deleteByTypeExcept(Context context, int type, ArrayList<String> keys){
        // A null or empty keys list returns false at once without deleting anything, so this
        // method never clears a whole type; deleteByType does that.
        if(context == null || keys == null || (keys != null && keys.size() <= 0)){
            return false;
        }

        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();

        try {

            // The buffer builds the parenthesised IN list and ends it with ");", so the statement
            // is complete once appended.
            StringBuffer kbuf = new StringBuffer();

            kbuf.append("(");
            // sqlEscapeString wraps each key in single quotes and doubles any quote inside it, so
            // keys [a, b'c] build ('a','b''c'); a comma follows every key but the last.
            for (int i = 0;i<keys.size();i++){

                // keys are written as escaped string literals
                if(i == (keys.size() - 1)){
                    kbuf.append(DatabaseUtils.sqlEscapeString(String.valueOf(keys.get(i))));
                }else {
                    // String.valueOf turns a null element into the text null, so a null key
                    // protects rows whose FIELD2 is the four-letter string null, not rows with a
                    // NULL FIELD2.
                    kbuf.append(DatabaseUtils.sqlEscapeString(String.valueOf(keys.get(i)))+",");
                }

            }
            kbuf.append(");");


            // type is an int, so its quoted form holds only digits, e.g. '3'. Rows whose FIELD2 is
            // NULL are never deleted, because NULL NOT IN (...) is not true in SQL.
            String sql = "delete from BackupContentList where FIELD8 = '"+type+"' and FIELD2 not in "+kbuf.toString();

            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
            DbManager.close(db, null);
        }


        // Returns true for any non-empty keys list, even if the statement threw.
        return true;
    }

    /**
     * 按类型查找
     */
    public static ArrayList<BackupContent> getByType(Context context,int type){

        // A null context gives null; otherwise the list holds every row with FIELD8 equal to type,
        // is empty if none match, or is null if the query throws before the cursor is read.
        if (context == null)
            return null;

        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();

        ArrayList<BackupContent> list = null;
        Cursor cursor = null;
        try {
            String sql = "select * from BackupContentList where FIELD8 = ? ";
            cursor = db.rawQuery(sql, new String[]{type+""});
            if(cursor != null){
                list = new ArrayList<>();

                // The column-to-field mapping repeats the one in getAll; a change to the columns
                // has to be made in each copy across this class.
                int idIndex = cursor.getColumnIndex("FIELD1");
                int keyIndex = cursor.getColumnIndex("FIELD2");
                int valueIndex = cursor.getColumnIndex("FIELD3");
                int lengthIndex = cursor.getColumnIndex("FIELD4");
                int sourceTypeIndex = cursor.getColumnIndex("FIELD5");

                int stateIndex = cursor.getColumnIndex("FIELD6");
                int labelIndex = cursor.getColumnIndex("FIELD7");
                int typeIndex = cursor.getColumnIndex("FIELD8");

                int statusIndex = cursor.getColumnIndex("FIELD9");
                int countIndex = cursor.getColumnIndex("FIELD10");
                int pendingIndex = cursor.getColumnIndex("FIELD11");

                int remarkIndex = cursor.getColumnIndex("FIELD12");
                int timestampIndex = cursor.getColumnIndex("FIELD13");
                int detailIndex = cursor.getColumnIndex("FIELD14");

                int extra1Index = cursor.getColumnIndex("FIELD15");
                int extra2Index = cursor.getColumnIndex("FIELD16");


                while (cursor.moveToNext()){
                    BackupContent bc = new BackupContent();

                    bc.id = cursor.getInt(idIndex);
                    bc.key = cursor.getString(keyIndex);
                    bc.value = cursor.getString(valueIndex);
                    bc.length = cursor.getLong(lengthIndex);
                    bc.sourceType = cursor.getInt(sourceTypeIndex);
                    bc.state = cursor.getInt(stateIndex);
                    bc.label = cursor.getString(labelIndex);
                    bc.type = cursor.getInt(typeIndex);
                    bc.status = cursor.getInt(statusIndex);
                    bc.count = cursor.getInt(countIndex);
                    bc.pending = cursor.getInt(pendingIndex);
                    bc.remark = cursor.getString(remarkIndex);
                    bc.timestamp = (long) cursor.getDouble(timestampIndex);
                    bc.detail = cursor.getString(detailIndex);
                    bc.extra1 = cursor.getString(extra1Index);
                    bc.extra2 = cursor.getString(extra2Index);

                    list.add(bc);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            DbManager.close(db, cursor);
        }

        return list;
    }

    /**
     * 按名称与类型删除，返回是否删除了记录
     */
    public static boolean removeByNameAndType(Context context,String name,int type){

        // Performs the same delete and returns the same count-based result as deleteByNameAndType,
        // so either call has identical effect.
        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();

        boolean isSuccess = false;
        int deleteCount = 0;

        db.beginTransaction();
        try {
            deleteCount = db.delete("BackupContentList",
                    "FIELD2 = ? and FIELD8  = ? ",
                    new String[]{name, "" + type});

            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
            DbManager.close(db, null);
        }

        if(deleteCount <= 0){
            isSuccess = false;
        }else {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * 按状态删除所有的后台任务
     */
    public static boolean deleteByStatus(Context context, int status){
        // Like deleteByType but matches FIELD9 (bc.status); true is returned for any non-null
        // context, whatever the delete did.
        if (context == null)
            return false;
        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("BackupContentList",
                    "FIELD9 = ? ",
                    new String[]{status+""});
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
            DbManager.close(db, null);
        }
        return true;
    }

    /**
     * 按状态与类型来获取任务
     */
    public static ArrayList<BackupContent> getByStatusAndKind(Context context, int status,int type){

        // A null context gives null; an empty list means no row matched both values.
        if (context == null)
            return null;

        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();

        ArrayList<BackupContent> list = null;
        Cursor cursor = null;
        try {
            // The type argument is compared with FIELD5, the column that holds bc.sourceType, not
            // with FIELD8 as in getByType; status is matched against FIELD9.
            String sql = "select * from BackupContentList where FIELD9 = ?  and FIELD5 = ? ";
            cursor = db.rawQuery(sql, new String[]{status+"",type+""});
            if(cursor != null){
                list = new ArrayList<>();

                int idIndex = cursor.getColumnIndex("FIELD1");
                int keyIndex = cursor.getColumnIndex("FIELD2");
                int valueIndex = cursor.getColumnIndex("FIELD3");
                int lengthIndex = cursor.getColumnIndex("FIELD4");
                int sourceTypeIndex = cursor.getColumnIndex("FIELD5");

                int stateIndex = cursor.getColumnIndex("FIELD6");
                int labelIndex = cursor.getColumnIndex("FIELD7");
                int typeIndex = cursor.getColumnIndex("FIELD8");

                int statusIndex = cursor.getColumnIndex("FIELD9");
                int countIndex = cursor.getColumnIndex("FIELD10");
                int pendingIndex = cursor.getColumnIndex("FIELD11");

                int remarkIndex = cursor.getColumnIndex("FIELD12");
                int timestampIndex = cursor.getColumnIndex("FIELD13");
                int detailIndex = cursor.getColumnIndex("FIELD14");

                int extra1Index = cursor.getColumnIndex("FIELD15");
                int extra2Index = cursor.getColumnIndex("FIELD16");


                while (cursor.moveToNext()){
                    BackupContent bc = new BackupContent();

                    bc.id = cursor.getInt(idIndex);
                    bc.key = cursor.getString(keyIndex);
                    bc.value = cursor.getString(valueIndex);
                    bc.length = cursor.getLong(lengthIndex);
                    bc.sourceType = cursor.getInt(sourceTypeIndex);
                    bc.state = cursor.getInt(stateIndex);
                    bc.label = cursor.getString(labelIndex);
                    bc.type = cursor.getInt(typeIndex);
                    bc.status = cursor.getInt(statusIndex);
                    bc.count = cursor.getInt(countIndex);
                    bc.pending = cursor.getInt(pendingIndex);
                    bc.remark = cursor.getString(remarkIndex);
                    bc.timestamp = (long) cursor.getDouble(timestampIndex);
                    bc.detail = cursor.getString(detailIndex);
                    bc.extra1 = cursor.getString(extra1Index);
                    bc.extra2 = cursor.getString(extra2Index);

                    list.add(bc);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            DbManager.close(db, cursor);
        }

        return list;
    }

    /**
     * 按状态获取
     */

    public static ArrayList<BackupContent> getByStatus(Context context, int status){

        if (context == null)
            return null;

        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();

        ArrayList<BackupContent> list = null;
        Cursor cursor = null;
        try {
            // Matches FIELD9 only, so for the same status this returns every row that
            // getByStatusAndKind would return, plus those of other FIELD5 values.
            String sql = "select * from BackupContentList where FIELD9 = ? ";
            cursor = db.rawQuery(sql, new String[]{status+""});
            if(cursor != null){
                list = new ArrayList<>();

                int idIndex = cursor.getColumnIndex("FIELD1");
                int keyIndex = cursor.getColumnIndex("FIELD2");
                int valueIndex = cursor.getColumnIndex("FIELD3");
                int lengthIndex = cursor.getColumnIndex("FIELD4");
                int sourceTypeIndex = cursor.getColumnIndex("FIELD5");

                int stateIndex = cursor.getColumnIndex("FIELD6");
                int labelIndex = cursor.getColumnIndex("FIELD7");
                int typeIndex = cursor.getColumnIndex("FIELD8");

                int statusIndex = cursor.getColumnIndex("FIELD9");
                int countIndex = cursor.getColumnIndex("FIELD10");
                int pendingIndex = cursor.getColumnIndex("FIELD11");

                int remarkIndex = cursor.getColumnIndex("FIELD12");
                int timestampIndex = cursor.getColumnIndex("FIELD13");
                int detailIndex = cursor.getColumnIndex("FIELD14");

                int extra1Index = cursor.getColumnIndex("FIELD15");
                int extra2Index = cursor.getColumnIndex("FIELD16");


                while (cursor.moveToNext()){
                    BackupContent bc = new BackupContent();

                    bc.id = cursor.getInt(idIndex);
                    bc.key = cursor.getString(keyIndex);
                    bc.value = cursor.getString(valueIndex);
                    bc.length = cursor.getLong(lengthIndex);
                    bc.sourceType = cursor.getInt(sourceTypeIndex);
                    bc.state = cursor.getInt(stateIndex);
                    bc.label = cursor.getString(labelIndex);
                    bc.type = cursor.getInt(typeIndex);
                    bc.status = cursor.getInt(statusIndex);
                    bc.count = cursor.getInt(countIndex);
                    bc.pending = cursor.getInt(pendingIndex);
                    bc.remark = cursor.getString(remarkIndex);
                    bc.timestamp = (long) cursor.getDouble(timestampIndex);
                    bc.detail = cursor.getString(detailIndex);
                    bc.extra1 = cursor.getString(extra1Index);
                    bc.extra2 = cursor.getString(extra2Index);

                    list.add(bc);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            DbManager.close(db, cursor);
        }

        return list;
    }


    /**
     * 清空所有pending
     */

    public static boolean resetPending(Context context){

        if (context == null)
            return false;

        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        long res = 0;
        try {

            // Sets FIELD11 (bc.pending) to 0; the null where clause below applies the change to
            // every row.
            values.put("FIELD11", 0);

            db.beginTransaction();
            res = db.update("BackupContentList", values,  null, null);
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
            DbManager.close(db, null);
        }

        // update returns the count of changed rows, so an empty table or a thrown exception gives
        // false, even though no row then has a nonzero FIELD11.
        return res > 0;
    }

    /**
     * 查找pending为0的记录
     */
    public static ArrayList<BackupContent> getPending(Context context){

        if (context == null)
            return null;

        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();

        ArrayList<BackupContent> list = null;
        Cursor cursor = null;
        try {
            // Selects rows whose FIELD11 is 0, bound as the text "0", so right after resetPending
            // every row in the table is returned.
            String sql = "select * from BackupContentList where FIELD11 = ? ";
            cursor = db.rawQuery(sql, new String[]{"0"});
            if(cursor != null){
                list = new ArrayList<>();

                int idIndex = cursor.getColumnIndex("FIELD1");
                int keyIndex = cursor.getColumnIndex("FIELD2");
                int valueIndex = cursor.getColumnIndex("FIELD3");
                int lengthIndex = cursor.getColumnIndex("FIELD4");
                int sourceTypeIndex = cursor.getColumnIndex("FIELD5");

                int stateIndex = cursor.getColumnIndex("FIELD6");
                int labelIndex = cursor.getColumnIndex("FIELD7");
                int typeIndex = cursor.getColumnIndex("FIELD8");

                int statusIndex = cursor.getColumnIndex("FIELD9");
                int countIndex = cursor.getColumnIndex("FIELD10");
                int pendingIndex = cursor.getColumnIndex("FIELD11");

                int remarkIndex = cursor.getColumnIndex("FIELD12");
                int timestampIndex = cursor.getColumnIndex("FIELD13");
                int detailIndex = cursor.getColumnIndex("FIELD14");

                int extra1Index = cursor.getColumnIndex("FIELD15");
                int extra2Index = cursor.getColumnIndex("FIELD16");


                while (cursor.moveToNext()){
                    BackupContent bc = new BackupContent();

                    bc.id = cursor.getInt(idIndex);
                    bc.key = cursor.getString(keyIndex);
                    bc.value = cursor.getString(valueIndex);
                    bc.length = cursor.getLong(lengthIndex);
                    bc.sourceType = cursor.getInt(sourceTypeIndex);
                    bc.state = cursor.getInt(stateIndex);
                    bc.label = cursor.getString(labelIndex);
                    bc.type = cursor.getInt(typeIndex);
                    bc.status = cursor.getInt(statusIndex);
                    bc.count = cursor.getInt(countIndex);
                    bc.pending = cursor.getInt(pendingIndex);
                    bc.remark = cursor.getString(remarkIndex);
                    bc.timestamp = (long) cursor.getDouble(timestampIndex);
                    bc.detail = cursor.getString(detailIndex);
                    bc.extra1 = cursor.getString(extra1Index);
                    bc.extra2 = cursor.getString(extra2Index);

                    list.add(bc);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            DbManager.close(db, cursor);
        }

        return list;
    }


    /**
     * Tidies the list before it is uploaded as the backup's list: the rows of files that were not
     * sent (FIELD6 still 0) are dropped, so a restore asks only for files the cloud holds.
     */
    public static boolean clearUploaded(Context context){
        // A null context gives false; any other call returns true whether or not rows were deleted
        // or the delete threw.
        if (context == null)
            return false;
        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Removes every row whose FIELD6 (bc.state) is 0, whatever its type or status.
            db.delete("BackupContentList", "FIELD6 = ? ", new String[]{"0"});
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
            DbManager.close(db, null);
        }
        return true;
    }

    /**
     * 删除所有的后台任务
     */
    public static boolean deleteAll(Context context){
        if (context == null)
            return false;
        DbManager.init(context);
        SQLiteDatabase db = DbManager.helper.getWritableDatabase();
        try {
            db.beginTransaction();
            // A null where clause makes the delete apply to every row of BackupContentList; the
            // table itself is kept.
            db.delete("BackupContentList",
                    null, null);
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
            DbManager.close(db, null);
        }
        // Always true for a non-null context, even if the delete threw.
        return true;
    }
}
