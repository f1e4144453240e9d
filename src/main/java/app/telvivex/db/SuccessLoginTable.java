/*
 * Records successful logins and usage counters in the successloginlogs table, keyed by row id and
 * grouped by authorityId. saveSuccessLogin inserts a row and returns its id, which later calls use
 * as the key: updateSuccessLogin rewrites the counters, updateSuccessLoginLocation sets the
 * location, and incrementCounter adds to one column of the row whose id is held by the UsageStats
 * that AppState returns. getSuccessLogins reads one authority's rows back, optionally filtered by
 * login time, and deleteSuccessLoginsByAuthority removes them.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.core.AppState;
import app.geo.GeoPoint;
import app.net.task.UsageStats;
import app.util.ImagePathUtil;

public class SuccessLoginTable {
	/**
	 * cache the login info
	 * @param usageStats UsageStats
	 */
	public static long saveSuccessLogin(UsageStats usageStats, Context context) {
		if (usageStats == null || context == null) {
			// Missing input returns 0 and writes nothing, while a failed insert returns -1
			// instead.
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put("messageSendNum", usageStats.messageSendNum);
		values.put("photoSendNum", usageStats.photoSendNum);
		values.put("photoReceiveNum", usageStats.photoReceiveNum);
		// The byte totals are stored as text and parsed back with Long.parseLong in
		// getSuccessLogins, so the column must hold a plain decimal number.
		values.put("dataReceive", usageStats.dataReceive + "");
		values.put("dataSend", usageStats.dataSend + "");
		values.put("phoneCallTime", usageStats.phoneCallTime);

		String userFace = ImagePathUtil.encodePath(usageStats.userName);
		values.put("userFaceImage", userFace);

		values.put("loginTime", usageStats.deviceToken);
		// These fields go into the isMainPassword and authorityId columns, which getSuccessLogins
		// filters on and reads back into the same fields.
		values.put("isMainPassword", usageStats.loginCount);
		values.put("authorityId", usageStats.callCount);
		DatabaseUtil.getHelper(context);
		SQLiteDatabase database = DatabaseUtil.helper.getWritableDatabase();
		long loginLogId = database.insert("successloginlogs", null, values);
		DatabaseUtil.closeQuietly(database, null);
		return loginLogId;
	}

	/**
	 * update successful login data
	 */
	public static boolean updateSuccessLogin(UsageStats usageStats, Context context) {
		SQLiteDatabase database = DatabaseUtil.getHelper(context).getWritableDatabase();

		ContentValues loginValues = new ContentValues();
		loginValues.put("messageSendNum", usageStats.messageSendNum);
		loginValues.put("photoSendNum", usageStats.photoSendNum);
		loginValues.put("photoReceiveNum", usageStats.photoReceiveNum);
		loginValues.put("dataReceive", usageStats.dataReceive + "");
		loginValues.put("dataSend", usageStats.dataSend + "");
		loginValues.put("phoneCallTime", usageStats.phoneCallTime);

		// Matches on usageStats.id, which must be the row id returned by saveSuccessLogin;
		// userFaceImage, loginTime and authorityId are left unchanged.
		database.update("successloginlogs", loginValues, "id = ? ", new String[] { usageStats.id + "" });

		// Returns true whether or not a row matched.
		return true;
	}

	/**
	 * Update successful login location
	 * @param geoPoint GeoPoint Object
	 * @param locationId long ID
	 */
	public static void updateSuccessLoginLocation(GeoPoint geoPoint, long locationId) {
		DatabaseUtil.initDatabase();
		SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("location", geoPoint.toString());
		db.update("successloginlogs", values, "id = ?", new String[] { locationId + "" });
		DatabaseUtil.closeQuietly(db, null);
	}

	/**
	 * Removes every log row of one authority and returns false when there were none.
	 */
	public static boolean deleteSuccessLoginsByAuthority(int authorityId, final Context context) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		int count = db.delete("successloginlogs", "authorityId = ? ", new String[] { authorityId + "" });
		DatabaseUtil.closeQuietly(db, null);
		return (count > 0) ? true : false;
	}

	/**
	 * Successful login logs, include the data of data sent, data received,
	 * message send number, photo send number,photo receive number, phone call
	 * time, user face image, login time, password is main password or not,
	 * information Authority ID,
	 * @param authorityId int The ID of Information Authority
	 * @param keyword String part of the login time to match, or null for all
	 * @return ArrayList&lt;UsageStats&gt;
	 */
	public static ArrayList<UsageStats> getSuccessLogins(Context context, int authorityId, String keyword) {
		ArrayList<UsageStats> usageStatsList = new ArrayList<UsageStats>();
		DatabaseUtil.getHelper(context);
		SQLiteDatabase database = DatabaseUtil.helper.getWritableDatabase();
		String sql = "select * from successloginlogs where authorityId = ? ";
		String[] selectionArgs = new String[] { String.valueOf(authorityId) };
		// A null keyword skips the filter; otherwise the keyword is wrapped for a substring match,
		// so "10" becomes "%10%".
		if (keyword != null) {
			sql += " and loginTime LIKE ? ";
			selectionArgs = new String[] { String.valueOf(authorityId), "%" + keyword + "%" };
		}
		// The SQL text before this already ends in a space, so the pieces join as "... = ? order
		// by" or "... LIKE ? order by"; loginTime is sorted as the stored text.
		sql += "order by loginTime desc";
		Cursor cursor = database.rawQuery(sql, selectionArgs);

		UsageStats usageStats = null;
		while (cursor.moveToNext()) {
			usageStats = new UsageStats();
			usageStats.messageSendNum = cursor.getInt(cursor.getColumnIndex("messageSendNum"));
			usageStats.photoSendNum = cursor.getInt(cursor.getColumnIndex("photoSendNum"));
			usageStats.photoReceiveNum = cursor.getInt(cursor.getColumnIndex("photoReceiveNum"));
			// A null or non-numeric value here throws NumberFormatException and ends the whole
			// read.
			usageStats.dataReceive = Long.parseLong(cursor.getString(cursor.getColumnIndex("dataReceive")));
			usageStats.dataSend = Long.parseLong(cursor.getString(cursor.getColumnIndex("dataSend")));
			usageStats.phoneCallTime = cursor.getDouble(cursor.getColumnIndex("phoneCallTime"));
			usageStats.userName = ImagePathUtil.decodePath(cursor.getString(cursor.getColumnIndex("userFaceImage")));
			usageStats.deviceToken = cursor.getString(cursor.getColumnIndex("loginTime"));
			// The location column stays unset until updateSuccessLoginLocation has run for the
			// row.
			usageStats.location = new GeoPoint(cursor.getString(cursor.getColumnIndex("location")));
			usageStats.loginCount = cursor.getInt(cursor.getColumnIndex("isMainPassword"));
			usageStats.callCount = cursor.getInt(cursor.getColumnIndex("authorityId"));
			usageStatsList.add(usageStats);
		}
		DatabaseUtil.closeQuietly(database, cursor);
		return usageStatsList;
	}

	/**
	 * Increase counter of target column.
	 * @param count int
	 * @param column String
	 */
	public static void incrementCounter(int count, String column, Context context) {
		AppState appState = AppState.getInstance();
		// The row to change is the one whose id this UsageStats holds, limited to the current
		// user's authorityId.
		UsageStats usageStats = appState.getNetworkHandler();
		int authorityId = appState.getUserId();

		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		String sql = "update ";
		sql += "successloginlogs set ";
		// column and count become part of the SQL text, so column must name a numeric column of
		// successloginlogs; for example, count 2 and column photoSendNum give "update
		// successloginlogs set photoSendNum = photoSendNum+2  where id = ? and authorityId = ?".
		sql += (column + " = " + column + "+" + count + " ");

		sql += (" where id = ? and authorityId = ?");

		db.execSQL(sql, new String[] { usageStats.id + "", authorityId + "" });

		DatabaseUtil.closeQuietly(db, null);
	}
}
