/*
 * Stores and queries rows of a local SQLite table named "purchase". Each row records a payment by
 * product id, pay id, ticket, check state, pay type and an optional friend id. Every method is
 * static and follows one pattern: call DatabaseUtil.getHelper, open a writable database, run one
 * insert, update, delete or query, and pass the database and any cursor to DatabaseUtil.close. The
 * insert methods first delete the rows they replace, so each premium product id keeps one row per
 * friend id. The two "latest" readers take the first row by check time, test whether its wait has
 * run out, and then call an update method that stamps a new check time, so a call soon after skips
 * that row.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.core.purchase.PurchaseRecord;
import app.countrycode.IntPair;
import app.premium.DownloadInfo;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.util.Logger;

public class PurchaseTable {
    /**
     * Tag passed to Logger by every logging call in this class.
     */
    public static String TAG = "PurchaseTableOperation";

    /**
     * Stamps the current time into the check-time column of rows whose pay_id equals payId, and
     * also of rows whose check time is an empty string. Returns true only if at least one row
     * changed. A null context returns false without opening the database, and an exception resets
     * the count to 0, so the result is false. getLatestAndroidPayPurchase calls this after
     * choosing a row, so that row waits out its window again.
     */
    public static boolean refreshPurchaseTime(String payId, Context context) {
        if (context == null)
            return false;

        SQLiteDatabase db = null;
        int rs = 0;
        try {
            db = DatabaseUtil.getHelper(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            // The check time is stored as the decimal text of epoch milliseconds, and the
            // latest-purchase readers turn it back into a number with Long.parseLong.
            values.put(DatabaseUtil.PurchaseColumns.CHECK_TIME, String.valueOf(System.currentTimeMillis()));
            db.beginTransaction();
            // Binding "" as the second argument lets the OR clause also catch rows whose check
            // time was stored as an empty string, which gives them a real time as well.
            rs = db.update("purchase", values, "pay_id = ? or " + DatabaseUtil.PurchaseColumns.CHECK_TIME + " = ?", new String[]{payId, ""});
            // This line runs only if the update did not throw. Without it, endTransaction in the
            // finally block would roll the update back.
            db.setTransactionSuccessful();
        } catch (Exception exp) {
            exp.printStackTrace();
            rs = 0;
        } finally {
            db.endTransaction();
            DatabaseUtil.close(db, null);
        }

        return rs > 0;
    }

    /**
     * Deletes every row, because the where clause is null. An error from delete is printed and
     * swallowed, so the method returns true whenever it returns normally. A failure while opening
     * the database is outside the try and reaches the caller.
     */
    public static boolean clearPurchases(Context context) {
        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
        try {
            db.delete("purchase", null, null);
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            DatabaseUtil.close(db, null);
        }
        return true;
    }

    /**
     * Works like refreshPurchaseTime but matches rows by ticket instead of pay id. Rows with an
     * empty check time are stamped too. getLatestPendingPurchase calls it after reading a row, so
     * every row sharing that ticket gets a fresh check time. Returns true only when at least one
     * row was updated.
     */
    public static boolean updateTimeByTicket(String ticket, Context context) {
        if (context == null)
            return false;

        SQLiteDatabase db = null;
        int rs = 0;
        try {
            db = DatabaseUtil.getHelper(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DatabaseUtil.PurchaseColumns.CHECK_TIME, String.valueOf(System.currentTimeMillis()));
            db.beginTransaction();
            rs = db.update("purchase", values, "ticket = ? or " + DatabaseUtil.PurchaseColumns.CHECK_TIME + " = ?", new String[]{ticket, ""});
            db.setTransactionSuccessful();
        } catch (Exception exp) {
            exp.printStackTrace();
            rs = 0;
        } finally {
            db.endTransaction();
            DatabaseUtil.close(db, null);
        }

        return rs > 0;
    }

    /**
     * Removes rows that match all four conditions: product id, pay id, the given check state and
     * the android pay type string. The int code is bound as text. The number of deleted rows is
     * only logged, and the method returns true whether or not anything matched.
     */
    public static boolean deleteAndroidPayPurchase(Context context, String productId, String payId, int code) {
        SQLiteDatabase db = null;
        // The return value of getHelper is ignored. The next line reads the shared
        // DatabaseUtil.helper field directly, after this call.
        DatabaseUtil.getHelper(context);
        db = DatabaseUtil.helper.getWritableDatabase();
        try {
            int rc = db.delete("purchase", "product_id = ? and pay_id = ? and check_state = ? and " + DatabaseUtil.PurchaseColumns.PAY_TYPE + " = ? ",
                    new String[]{productId, payId, code + "", "androidpay"});
            Logger.info(TAG, "delete android pay delete rows = " + rc);
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            DatabaseUtil.close(db, null);
        }
        return true;
    }

    /**
     * Sets check_state to checkState on every row with this pay id, inside a transaction. Returns
     * true when at least one row matched and false when nothing matched or the update threw.
     * Unlike refreshPurchaseTime, there is no null check on context here.
     */
    public static boolean updateCheckStateByPayId(String payId, int checkState, Context context) {
        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("check_state", checkState);
        int rs = 0;
        try {
            db.beginTransaction();
            rs = db.update("purchase", values, "pay_id = ?  ", new String[]{payId});
            db.setTransactionSuccessful();
        } catch (Exception exp) {
            exp.printStackTrace();
            rs = 0;
        } finally {
            db.endTransaction();
            DatabaseUtil.close(db, null);
        }
        result = rs > 0;
        return result;
    }


    /**
     * A narrower form of updateCheckStateByPayId that changes only rows matching both the pay id
     * and the product id. For example, if rows (p, A) and (p, B) exist, calling with payId p,
     * productId A and state 3 changes only the A row and returns true.
     */
    public static boolean updateCheckStateByPayAndProduct(String payId, String productId, int checkState, Context context) {
        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("check_state", checkState);
        int row = 0;
        try {
            db.beginTransaction();
            row = db.update("purchase", values, "pay_id = ? and product_id = ? ", new String[]{payId, productId});
            db.setTransactionSuccessful();
        } catch (Exception exp) {
            exp.printStackTrace();
            row = 0;
        } finally {
            db.endTransaction();
            DatabaseUtil.close(db, null);
        }
        result = row > 0;
        return result;
    }

    /**
     * Inserts one row. The time column gets the current millis as a long, and the check time gets
     * the same instant as text. The friend id column is written only when friendId is non-empty,
     * so otherwise it stays NULL and matches the "is null" filters used in getPurchaseInfo and in
     * the delete below. The result is false when db.insert reports -1.
     */
    public static boolean insertPremiumPurchase(String payId, String transactionId,
                                                int checkState, String ticket,
                                                String productId,
                                                String extra, String payType, String friendId, Context context) {

        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("pay_id", payId);
        values.put("product_id", productId);
        values.put("transactionId", transactionId);
        values.put("check_state", checkState);
        values.put("ticket", ticket);
        values.put(DatabaseUtil.PurchaseColumns.CHECK_TIME, String.valueOf(System.currentTimeMillis()));
        values.put(DatabaseUtil.PurchaseColumns.EXTRA, extra);
        values.put(DatabaseUtil.PurchaseColumns.PAY_TYPE, payType);
        if (!DateTextUtil.isEmpty(friendId))
            values.put(DatabaseUtil.PurchaseColumns.FRIEND_ID, friendId);

        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        long id;
        try {
            id = 0;
            try {
                // premium products keep a single row per friend id
                if (productId.equals("CM_AND_IAP_PREMIUM_FEATURES")
                        || productId.equals("CM_AND_IAP_NEW_PREMIUM_FEATURES")
                        || productId.equals("CM_AND_IAP_PREMIUM_FEATURES_PART2")
                        || productId.equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
                    // With a non-empty friend id, only that friend's earlier row for the product
                    // is removed. The else branch uses "is null" because comparing a column with =
                    // never matches NULL in SQL. So rows with no friend id need their own clause.
                    if (!DateTextUtil.isEmpty(friendId)) {
                        db.delete("purchase", "product_id = ? and "
                                + DatabaseUtil.PurchaseColumns.FRIEND_ID
                                + " = ?", new String[]{productId, friendId});
                    } else {
                        db.delete("purchase", "product_id = ? and "
                                + DatabaseUtil.PurchaseColumns.FRIEND_ID
                                + " is null", new String[]{productId});
                    }
                }

                // db.insert returns the new row id, or -1 when the insert fails, and the check
                // below relies on that.
                id = db.insert("purchase", null, values);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        } finally {
            DatabaseUtil.close(db, null);
        }

        if (id == -1) {
            Logger.error(TAG, "insertPremiumPurchase failed");
            return false;
        }
        return true;
    }

    /**
     * Builds the same columns as insertPremiumPurchase but never writes a friend id. It also
     * replaces a different set of products: only the two ids checked below lose their earlier
     * rows, whatever their friend id. Nothing here catches exceptions, so a failing delete or
     * insert propagates to the caller. A -1 from insert gives false.
     */
    public static boolean insertPurchaseRecord(String payId, String transactionId, int checkState, String ticket,
                                               String productId,
                                               String extra, String payType, Context context) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("pay_id", payId);
        values.put("product_id", productId);
        values.put("transactionId", transactionId);
        values.put("check_state", checkState);
        values.put("ticket", ticket);
        values.put(DatabaseUtil.PurchaseColumns.CHECK_TIME, String.valueOf(System.currentTimeMillis()));
        values.put(DatabaseUtil.PurchaseColumns.EXTRA, extra);
        values.put(DatabaseUtil.PurchaseColumns.PAY_TYPE, payType);

        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        // Deleting before inserting keeps a single row for these two product ids. Any other
        // product gains one more row on each call.
        if (productId.equals("CM_AND_IAP_PREMIUM_FEATURES")) {
            db.delete("purchase", "product_id = ? ", new String[]{productId});
        }
        if (productId.equals("CM_AND_IAP_PREMIUM_FEATURES_PART1")) {
            db.delete("purchase", "product_id = ? ", new String[]{productId});
        }

        long id = db.insert("purchase", null, values);
        DatabaseUtil.close(db, null);

        if (id == -1) {
            Logger.error(TAG, "insertPremiumPurchase failed");
            return false;
        }
        return true;
    }

    /**
     * Returns check_state from the first row whose product_id matches, in whatever order SQLite
     * yields it, since there is no ORDER BY. It returns -1 when context is null, productId is
     * empty, or no row exists. Unlike getPurchaseInfo, it does not filter on friend id, so a row
     * that carries a friend id can supply the answer.
     */
    public static int getCheckState(Context context, String productId) {
        int checkState = -1;
        if (context == null || DateTextUtil.isEmpty(productId))
            return checkState;

        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(new StringBuffer().append(
                "select * from purchase where product_id = ? ")
                .toString(), new String[]{productId});
        if (cursor.moveToFirst()) {
            checkState = cursor.getInt(cursor
                    .getColumnIndex("check_state"));
        }
        DatabaseUtil.close(db, cursor);
        return checkState;
    }

    /**
     * Returns the first matching row's check state in first and a pay-type code in second. Both
     * stay 0 on a null context, when no row matches, or on an error. When
     * AppInstalledUtil.includesGiftPurchases is false, only rows with a NULL friend id qualify, so
     * rows inserted with a friend id are ignored.
     */
    public static IntPair getPurchaseInfo(Context context, String productId) {
        IntPair payInfo = new IntPair();
        payInfo.first = 0;
        payInfo.second = 0;
        if (context == null) {
            return payInfo;
        }
        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        StringBuffer sql = new StringBuffer();
        if (AppInstalledUtil.includesGiftPurchases(context)) {
            sql.append("select * from purchase where product_id = ? ");
        } else {
            sql.append("select * from purchase where product_id = ? and "
                    + DatabaseUtil.PurchaseColumns.FRIEND_ID + " is null ");
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(),
                    new String[]{productId});
            if (cursor.moveToFirst()) {
                payInfo.first = cursor
                        .getInt(cursor
                                .getColumnIndex("check_state"));
                String payType = cursor
                        .getString(cursor
                                .getColumnIndex(DatabaseUtil.PurchaseColumns.PAY_TYPE));
                // second holds a code for the payment channel
                if (DateTextUtil.isEmpty(payType)) {
                    payInfo.second = 0;
                } else if (payType.equals("paypal")) {
                    payInfo.second = 2;
                } else if (payType.equals("alipay")) {
                    payInfo.second = 1;
                } else if (payType.equals("braintree")) {
                    payInfo.second = 3;
                } else if (payType.equals("creditcard")) {
                    payInfo.second = 3;
                } else if (payType.equals("chinaMobile")) {
                    payInfo.second = 4;
                } else {
                    payInfo.second = 3;
                }
                // Returning from inside the try still runs the finally block, which closes the
                // cursor and the database.
                return payInfo;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            DatabaseUtil.close(db, cursor);
        }
        return payInfo;
    }


    /**
     * Finds the first row with the android pay type, the given product id and check state, and a
     * non-null pay id. It copies pay type, check state, ticket, product id, pay id, signature and
     * signed data into a new PurchaseRecord. The state is bound as text. Returns null when no row
     * matches or when the query throws.
     */
    public static PurchaseRecord getAndroidPayPurchaseByState(Context context, String product_id, int state) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        PurchaseRecord iapRecord = null;
        try {
            DatabaseUtil.getHelper(context);
            db = DatabaseUtil.helper.getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from purchase where "
                    + DatabaseUtil.PurchaseColumns.PAY_TYPE
                    + " = ?  and product_id = ? and check_state = ? and pay_id is not null ");

            cursor = db.rawQuery(sql.toString(), new String[]{"androidpay", product_id, state + ""});
            if (cursor.moveToFirst()) {
                iapRecord = new PurchaseRecord();
                iapRecord.payType = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.PAY_TYPE));
                cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.CHECK_TIME));
                int checkState = cursor.getInt(cursor.getColumnIndex("check_state"));
                iapRecord.checkState = checkState;
                String ticket1 = cursor.getString(cursor.getColumnIndex("ticket"));
                iapRecord.ticket = ticket1;
                String product_id1 = cursor.getString(cursor.getColumnIndex("product_id"));
                iapRecord.productId = product_id1;
                String pay_id = cursor.getString(cursor.getColumnIndex("pay_id"));
                iapRecord.payId = pay_id;
                String signature = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.SIGNATURE));
                iapRecord.signature = signature;
                String signedData = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.SIGNED_DATA));
                iapRecord.signedData = signedData;
                return iapRecord;
            } else {
                iapRecord = null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (db != null && cursor != null)
                DatabaseUtil.close(db, cursor);
        }
        return iapRecord;

    }

    /**
     * Stores a row with the pay type shown, an empty transaction id and an empty extra, through
     * insertPurchaseRecord. That method's replacement rule for its two product ids applies, and no
     * friend id is kept.
     */
    public static boolean insertAlipayPurchase(String payId,
                                               int checkState, String ticket, String productId,
                                               Context context) {

        return insertPurchaseRecord(payId, "", checkState, ticket, productId, "",
                "alipay", context);

    }

    /**
     * Reads the first row for this pay id, in ascending check-time order, into a DownloadInfo used
     * as a carrier. url gets the friend id (or "" when there is none), mimeType gets the product
     * id, sizeBytes gets the check state, filePath gets the payId argument, and status gets a
     * pay-type code. A null context, an empty payId, no match or an exception each return a
     * DownloadInfo with none of these fields set by this method.
     */
    public static DownloadInfo getReceiptByPayId(Context context,
                                                 String payId) {
        DownloadInfo downloadInfo = new DownloadInfo();
        if (context == null || DateTextUtil.isEmpty(payId))
            return downloadInfo;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseUtil.getHelper(context);
            db = DatabaseUtil.helper.getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            // Without a direction, ORDER BY sorts ascending, so moveToFirst lands on the row with
            // the smallest check time.
            sql.append("select * from purchase where pay_id = ? order by "
                    + DatabaseUtil.PurchaseColumns.CHECK_TIME);

            cursor = db.rawQuery(sql.toString(), new String[]{payId});
            if (cursor.moveToFirst()) {
                String url = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.FRIEND_ID));
                String mimeType = cursor.getString(cursor.getColumnIndex("product_id"));
                int sizeBytes = cursor.getInt(cursor.getColumnIndex("check_state"));
                cursor.getString(cursor.getColumnIndex("pay_id"));
                String payType = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.PAY_TYPE));
                if (!DateTextUtil.isEmpty(url)) {
                    downloadInfo.url = url;
                } else {
                    downloadInfo.url = "";
                }
                downloadInfo.mimeType = mimeType;
                downloadInfo.sizeBytes = sizeBytes;
                downloadInfo.filePath = payId;
                // An empty pay type gives 0, and the four named types give 2, 1, 3 and 5 in the
                // order tested. Any other string leaves status at the value DownloadInfo starts
                // with.
                if (DateTextUtil.isEmpty(payType)) {
                    downloadInfo.status = 0;
                } else if (payType.equals("paypal")) {
                    downloadInfo.status = 2;
                } else if (payType.equals("alipay")) {
                    downloadInfo.status = 1;
                } else if (payType.equals("braintree")) {
                    downloadInfo.status = 3;
                } else if (payType.equals("androidpay")) {
                    downloadInfo.status = 5;
                }
                return downloadInfo;
            }
        } catch (Exception e) {
            Logger.info(TAG,
                    "query gift receipt by friendkexin id" + e.toString());
        } finally {
            if (db != null && cursor != null)
                DatabaseUtil.close(db, cursor);
        }
        return downloadInfo;
    }

    /**
     * Builds one DownloadInfo per row whose friend id equals friendId, in no declared order. The
     * fields carry the same meanings as in getReceiptByPayId, except that filePath is each row's
     * own pay id. Here the status mapping has only three named types, so other pay types keep
     * DownloadInfo's initial status. A null context or an empty friendId returns an empty list. If
     * an exception occurs partway through, the items already added are returned.
     */
    public static List<DownloadInfo> getReceiptList(Context context,
                                                    String friendId) {
        List<DownloadInfo> items = new ArrayList<DownloadInfo>();
        if (context == null || DateTextUtil.isEmpty(friendId))
            return items;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseUtil.getHelper(context);
            db = DatabaseUtil.helper.getWritableDatabase();

            String newE = DatabaseUtil.PurchaseColumns.FRIEND_ID;
            // Passing null as the column list asks for every column, so each getColumnIndex lookup
            // below finds its column.
            cursor = db.query("purchase", null, newE + " = ? ", new String[]{friendId}, null, null, null);

            while (cursor.moveToNext()) {
                DownloadInfo download = new DownloadInfo();

                String url = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.FRIEND_ID));
                String mimeType = cursor.getString(cursor.getColumnIndex("product_id"));
                int sizeBytes = cursor.getInt(cursor.getColumnIndex("check_state"));
                String filePath = cursor.getString(cursor.getColumnIndex("pay_id"));
                String payType = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.PAY_TYPE));
                if (!DateTextUtil.isEmpty(url)) {
                    download.url = url;
                } else {
                    download.url = friendId;
                }
                download.mimeType = mimeType;
                download.sizeBytes = sizeBytes;
                download.filePath = filePath;
                if (DateTextUtil.isEmpty(payType)) {
                    download.status = 0;
                } else if (payType
                        .equals("paypal")) {
                    download.status = 2;
                } else if (payType
                        .equals("alipay")) {
                    download.status = 1;
                } else if (payType
                        .equals("braintree")) {
                    download.status = 3;
                }
                items.add(download);
            }
        } catch (Exception e) {
            Logger.info(TAG, "query gift receipt by friendkexin id" + e.toString());
        } finally {
            if (db != null && cursor != null)
                DatabaseUtil.close(db, cursor);
        }
        return items;
    }

    /**
     * Matches rows by friend id and product id, not by pay id. Every matching row writes into the
     * same DownloadInfo, so the last row the cursor visits decides most fields. With no rows, the
     * fresh object is returned as it was created.
     */
    public static DownloadInfo getReceiptByPayIdAndProduct(Context context,
                                                           String friendId, String product_id) {
        DownloadInfo downloadInfo = new DownloadInfo();
        if (context == null || DateTextUtil.isEmpty(friendId))
            return downloadInfo;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseUtil.getHelper(context);
            db = DatabaseUtil.helper.getWritableDatabase();
            cursor = db.query("purchase", null,
                    DatabaseUtil.PurchaseColumns.FRIEND_ID + " = ? and product_id = ? ",
                    new String[]{friendId, product_id}, null, null, null);

            // Example with two matching rows: the second row overwrites url, mimeType, sizeBytes
            // and filePath. It changes status only if its pay type is empty or one of the three
            // named strings, so an unlisted type keeps the first row's status.
            while (cursor != null && cursor.moveToNext()) {
                String url = cursor.getString(cursor
                        .getColumnIndex(DatabaseUtil.PurchaseColumns.FRIEND_ID));
                String mimeType = cursor.getString(cursor
                        .getColumnIndex("product_id"));
                int sizeBytes = cursor.getInt(cursor
                        .getColumnIndex("check_state"));
                String filePath = cursor.getString(cursor
                        .getColumnIndex("pay_id"));
                String payType = cursor.getString(cursor
                        .getColumnIndex(DatabaseUtil.PurchaseColumns.PAY_TYPE));
                if (!DateTextUtil.isEmpty(url)) {
                    downloadInfo.url = url;
                } else {
                    downloadInfo.url = friendId;
                }
                // mimeType falls back to the product_id argument, and filePath falls back to "",
                // so neither is left with an empty value read from the row.
                if (!DateTextUtil.isEmpty(mimeType)) {
                    downloadInfo.mimeType = mimeType;
                } else {
                    downloadInfo.mimeType = product_id;
                }
                downloadInfo.sizeBytes = sizeBytes;
                downloadInfo.filePath = DateTextUtil.isEmpty(filePath) ? "" : filePath;
                if (DateTextUtil.isEmpty(payType)) {
                    downloadInfo.status = 0;
                } else if (payType.equals("paypal")) {
                    downloadInfo.status = 2;
                } else if (payType.equals("alipay")) {
                    downloadInfo.status = 1;
                } else if (payType.equals("braintree")) {
                    downloadInfo.status = 3;
                }
            }
        } catch (Exception e) {
            Logger.info(TAG, "query gift receipt by friendkexin id" + e.toString());
        } finally {
            if (db != null && cursor != null)
                DatabaseUtil.close(db, cursor);
        }
        return downloadInfo;
    }

    /**
     * Looks up the first row with this pay id, the android pay type and this product id, in any
     * check state. It fills the same PurchaseRecord fields as getAndroidPayPurchaseByState.
     * Returns null when there is no such row or the query throws.
     */
    public static PurchaseRecord getPurchaseByPayId(Context context, String productId, String payId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        PurchaseRecord iapRecord = null;
        try {
            DatabaseUtil.getHelper(context);
            db = DatabaseUtil.helper.getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from purchase where pay_id = ? and "
                    + DatabaseUtil.PurchaseColumns.PAY_TYPE + " = ?  and product_id = ? ");

            cursor = db.rawQuery(sql.toString(), new String[]{payId, "androidpay", productId});
            if (cursor.moveToFirst()) {
                iapRecord = new PurchaseRecord();
                iapRecord.payType = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.PAY_TYPE));
                cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.CHECK_TIME));
                int checkState = cursor.getInt(cursor.getColumnIndex("check_state"));
                iapRecord.checkState = checkState;
                String ticket = cursor.getString(cursor.getColumnIndex("ticket"));
                iapRecord.ticket = ticket;
                String product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                iapRecord.productId = product_id;
                String pay_id = cursor.getString(cursor.getColumnIndex("pay_id"));
                iapRecord.payId = pay_id;
                String signature = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.SIGNATURE));
                iapRecord.signature = signature;
                String signedData = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.SIGNED_DATA));
                iapRecord.signedData = signedData;
                return iapRecord;
            } else {
                iapRecord = null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (db != null && cursor != null)
                DatabaseUtil.close(db, cursor);
        }
        return iapRecord;
    }

    /**
     * Chooses the next android pay row to process: among rows in any of the four bound check
     * states, it takes the first in ascending check-time order and tests only that row. A null
     * context returns null. Otherwise a record is always returned. Its pay type, check state and
     * friend id come from the row if one was found, and check state is -1 with empty strings
     * otherwise.
     */
    public static PurchaseRecord getLatestAndroidPayPurchase(Context context) {
        if (context == null)
            return null;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        int checkState = -1;
        PurchaseRecord iapRecord = new PurchaseRecord();
        String payType = "";
        String ticket = "";
        String signature = "";
        String signedData = "";
        String pay_id = "";
        String product_id = "";
        String friendId = "";
        try {
            DatabaseUtil.getHelper(context);
            db = DatabaseUtil.helper.getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from purchase where "
                    + "(check_state = ? or check_state = ?  or check_state = ?  or check_state = ? )"
                    + " and  "
                    + DatabaseUtil.PurchaseColumns.PAY_TYPE
                    + " = ? order by "
                    + DatabaseUtil.PurchaseColumns.CHECK_TIME);

            // All five arguments are bound as text. The first state value is also one of the two
            // states that getLatestPendingPurchase selects.
            cursor = db.rawQuery(sql.toString(), new String[]{"96125487", "10", "11", "13", "androidpay"});
            if (cursor.moveToFirst()) {
                payType = cursor.getString(cursor
                        .getColumnIndex(DatabaseUtil.PurchaseColumns.PAY_TYPE));
                String checkTime = cursor.getString(cursor
                        .getColumnIndex(DatabaseUtil.PurchaseColumns.CHECK_TIME));
                checkState = cursor.getInt(cursor
                        .getColumnIndex("check_state"));
                friendId = cursor.getString(cursor
                        .getColumnIndex(DatabaseUtil.PurchaseColumns.FRIEND_ID));
                String purchaseTime = cursor.getString(cursor
                        .getColumnIndex("time"));
                // expired means the row is due, and only a due row fills in its identifiers below.
                // It stays true when the check time is empty, so a row with no check time is due
                // at once.
                boolean expired = true;
                if (!DateTextUtil.isEmpty(checkTime)) {
                    int hour = 0;
                    // hour holds a wait in milliseconds. The query already limits rows to this pay
                    // type, so any row found here waits 2000 ms. For example, a check time 1500 ms
                    // old gives 1500 < 2000, so the row is not due. A check time 2500 ms old makes
                    // it due.
                    if (payType.equals("androidpay"))
                        hour = 2000;

                    long millis = System.currentTimeMillis()
                            - Long.parseLong(checkTime);
                    expired = millis < hour ? false : true;

                    // rows in state 13 are skipped for 12 minutes after they were stored
                    int expiredime = 12 * 1000 * 60;
                    // For example, a state-13 row whose time column was written 5 minutes ago
                    // gives 300000 < 720000. It stays not due even if its check time is old.
                    // Parsing uses the time column, not the check time.
                    if (13 == checkState) {
                        if (System.currentTimeMillis()
                                - Long.parseLong(purchaseTime) < expiredime) {
                            expired = false;
                        }
                    }
                }
                // For a row that is not due, ticket, product id, pay id, signature and signed data
                // stay "". The record then carries only pay type, check state and friend id.
                if (expired) {
                    ticket = cursor.getString(cursor.getColumnIndex("ticket"));
                    product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                    if (payType.equals("androidpay")) {
                        pay_id = cursor.getString(cursor.getColumnIndex("pay_id"));
                        signature = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.SIGNATURE));
                        signedData = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.SIGNED_DATA));
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (db != null && cursor != null)
                DatabaseUtil.close(db, cursor);
        }

        // The stamp happens after the cursor is closed and only when a due row supplied a pay id.
        // A call within the next 2000 ms then finds this row not due.
        if (!pay_id.equals("")) {
            refreshPurchaseTime(pay_id, context);
        }
        iapRecord.payType = payType;
        iapRecord.ticket = ticket;
        iapRecord.extra = "";
        iapRecord.productId = product_id;
        iapRecord.alipayPayId = "";
        iapRecord.payId = pay_id;
        iapRecord.signature = signature;
        iapRecord.signedData = signedData;
        iapRecord.checkState = checkState;
        iapRecord.friendId = friendId;
        return iapRecord;
    }

    /**
     * Stores a row with the pay type shown, through insertPremiumPurchase, so the friend id is
     * kept and the one-row-per-friend rule applies to the four premium product ids.
     * insertAlipayPurchase goes through insertPurchaseRecord instead and drops the friend id.
     */
    public static boolean addAlipayPurchase(String payId, int checkState,
                                            String ticket, String productId, String friendId, Context context) {
        return insertPremiumPurchase(payId, "", checkState, ticket,
                productId, "", "alipay", friendId, context);
    }

    /**
     * Works like getLatestAndroidPayPurchase for the two pay types bound below and two check
     * states. It tests only the first row by ascending check time. A record is returned whenever
     * context is non-null. Its pay type is set if a row exists, while ticket, product id and the
     * pay-type-specific id (plus extra for the second type) are filled only when the row is due.
     * Check state and friend id are not copied into the record.
     */
    public static PurchaseRecord getLatestPendingPurchase(Context context) {
        if (context == null)
            return null;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        PurchaseRecord iapRecord = new PurchaseRecord();
        String payType = "";
        String ticket = "";
        String extra = "";
        String alipayPayId = "";
        String paypalPayId = "";
        String product_id = "";
        try {
            DatabaseUtil.getHelper(context);
            db = DatabaseUtil.helper.getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from purchase where ( check_state = ? or check_state = ? ) and ( "
                    + DatabaseUtil.PurchaseColumns.PAY_TYPE + " = ? or "
                    + DatabaseUtil.PurchaseColumns.PAY_TYPE + " = ? )" + " order by "
                    + DatabaseUtil.PurchaseColumns.CHECK_TIME);

            cursor = db.rawQuery(sql.toString(), new String[]{"96125487", "7",
                    "alipay", "paypal"});
            if (cursor.moveToFirst()) {
                payType = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.PAY_TYPE));
                String checkTime = cursor.getString(cursor.getColumnIndex(DatabaseUtil.PurchaseColumns.CHECK_TIME));

                boolean expired = true;

                // Both pay types start with a 2000 ms wait. An empty check time skips this block,
                // so the row is due immediately.
                if (!DateTextUtil.isEmpty(checkTime)) {
                    int hour = 0;
                    if (payType.equals("alipay")) {
                        hour = 2000;
                    } else if (payType.equals("paypal")) {
                        hour = 2000;
                        int checkState = cursor.getInt(
                                cursor.getColumnIndex("check_state"));
                        // paypal rows not in state 96125487 wait two hours
                        if (checkState != 96125487) {
                            hour = 2 * 3600 * 1000;
                        }
                    }

                    // For example, a row of the second pay type in state 7, checked 1,800,000 ms
                    // ago, waits 7,200,000 ms and is not due. A row of the first type checked 3000
                    // ms ago passes 2000 ms and is due.
                    long millis = System.currentTimeMillis()
                            - Long.parseLong(checkTime);
                    expired = millis < hour ? false : true;
                }

                if (expired) {
                    ticket = cursor.getString(cursor.getColumnIndex("ticket"));
                    product_id = cursor.getString(cursor
                            .getColumnIndex("product_id"));
                    if (payType.equals("alipay")) {
                        alipayPayId = cursor.getString(cursor
                                .getColumnIndex("pay_id"));
                    } else if (payType.equals("paypal")) {
                        extra = cursor.getString(cursor
                                .getColumnIndex(DatabaseUtil.PurchaseColumns.EXTRA));
                        paypalPayId = cursor.getString(cursor
                                .getColumnIndex("pay_id"));
                    }
                }

            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (db != null && cursor != null)
                DatabaseUtil.close(db, cursor);
        }
        // refresh the check time of the rows with this ticket
        if (!ticket.equals("")) {
            updateTimeByTicket(ticket, context);
        }
        // pay type is filled for any row that was found, even one that is not yet due. The id
        // fields then stay as empty strings.
        iapRecord.payType = payType;
        iapRecord.ticket = ticket;
        iapRecord.extra = extra;
        iapRecord.productId = product_id;
        iapRecord.alipayPayId = alipayPayId;
        iapRecord.paypalPayId = paypalPayId;
        return iapRecord;
    }

    /**
     * Inserts a row with the android pay type, signed data and signature, an empty transaction id
     * and an empty extra, and a friend id only when one is given. Before inserting, it removes the
     * rows the new one replaces. For non-premium products, that is the earlier row with the same
     * product and pay id. For the four premium ids, it is the row with the same product and friend
     * id, or a NULL friend id. Returns false when insert reports -1.
     */
    public static boolean insertAndroidPayPurchase(String payId,
                                                   String signedData, String signature, int checkState, String productId,
                                                   String friendId, String ticket,
                                                   Context context) {
        ContentValues values = new ContentValues();

        values.put("time",
                System.currentTimeMillis());
        values.put("pay_id", payId);
        values.put("product_id", productId);
        values.put("transactionId", "");
        values.put("check_state", checkState);
        values.put("ticket", ticket);
        values.put(DatabaseUtil.PurchaseColumns.CHECK_TIME, String
                .valueOf(System.currentTimeMillis()));
        values.put(DatabaseUtil.PurchaseColumns.EXTRA, "");
        values.put(DatabaseUtil.PurchaseColumns.PAY_TYPE, "androidpay");
        if (!DateTextUtil.isEmpty(friendId)) {
            values.put(DatabaseUtil.PurchaseColumns.FRIEND_ID, friendId);
        }
        values.put(DatabaseUtil.PurchaseColumns.SIGNED_DATA, signedData);
        values.put(DatabaseUtil.PurchaseColumns.SIGNATURE, signature);

        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        long id = 0;
        try {
            // premium products keep a single android pay row per friend id
            if (!productId.equals("CM_AND_IAP_PREMIUM_FEATURES")
                    && !productId.equals("CM_AND_IAP_NEW_PREMIUM_FEATURES")
                    && !productId.equals("CM_AND_IAP_PREMIUM_FEATURES_PART2")
                    && !productId.equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
                // For example, inserting product X with pay id p twice leaves one row for (X, p).
                // The log line appears only when the delete actually removed a row.
                int dl = db.delete("purchase", "product_id = ? and pay_id = ? and "
                        + DatabaseUtil.PurchaseColumns.PAY_TYPE + " = ? ", new String[]{productId, payId, "androidpay"});
                if (dl > 0) {
                    Logger.info(TAG, "delete purchase table .productId = " + productId + " payload = " + payId);
                }
            } else if (!DateTextUtil.isEmpty(friendId)) {
                // Here deletion ignores the pay id, so a new pay id for the same premium product
                // and friend replaces the old row.
                db.delete("purchase", "product_id = ? and "
                        + DatabaseUtil.PurchaseColumns.FRIEND_ID
                        + " = ? and "
                        + DatabaseUtil.PurchaseColumns.PAY_TYPE + " = ? ", new String[]{productId, friendId, "androidpay"});
            } else {
                db.delete("purchase", "product_id = ? and "
                        + DatabaseUtil.PurchaseColumns.FRIEND_ID
                        + " is null and "
                        + DatabaseUtil.PurchaseColumns.PAY_TYPE + " = ? ", new String[]{productId, "androidpay"});
            }
            id = db.insert("purchase", null, values);
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            DatabaseUtil.close(db, null);
        }

        if (id == -1) {
            Logger.error(TAG, "android pay insertPremiumPurchase failed");
            return false;
        }
        return true;
    }

    /**
     * Stores a row with the pay type shown and empty pay id, transaction id, ticket and extra,
     * through insertPremiumPurchase. The premium product ids therefore still keep one row per
     * friend id.
     */
    public static boolean insertBraintreePurchase(int checkState, String productId,
                                                  String friendId, Context context) {
        return insertPremiumPurchase("", "", checkState, "", productId, "",
                "braintree", friendId, context);
    }
}
