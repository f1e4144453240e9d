/*
 * Stores failed login records in the failedloginlogs table and reads them back. saveFailedLogin
 * inserts a row without a location, and updateFailedLoginLocation fills the location in later by
 * row id, so the id that saveFailedLogin returns is the key for that second step. getFailedLogins
 * maps every row back into LocationInfo objects sorted by loginTime, and deleteAllFailedLogins
 * empties the table. Each method opens the writable database through DatabaseUtil and closes it
 * before returning.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.geo.GeoPoint;
import app.net.task.LocationInfo;
import app.util.ImagePathUtil;

public class FailedLoginTable {
	/**
	 * cache the login info
	 * @param locationInfo LocationInfo
	 */
	public static long saveFailedLogin(LocationInfo locationInfo, Context context) {
		// Missing input returns -1, the same value SQLiteDatabase.insert returns when an insert
		// fails, so callers can treat both cases alike.
		if (locationInfo == null || context == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("failedPassword", locationInfo.address);
		// The face image path is stored encoded, and getFailedLogins decodes it with
		// ImagePathUtil.decodePath.
		String userFace = ImagePathUtil.encodePath(locationInfo.country);
		values.put("userFaceImage", userFace);
		values.put("loginTime", locationInfo.city);
		values.put("data1", locationInfo.name);
		// The return value of getHelper is discarded and the next line reads the shared
		// DatabaseUtil.helper field, so this call has to come first.
		DatabaseUtil.getHelper(context);
		SQLiteDatabase database = DatabaseUtil.helper.getWritableDatabase();
		long rowId = database.insert("failedloginlogs", null, values);
		DatabaseUtil.closeQuietly(database, null);
		return rowId;
	}

	/**
	 * Get failed login list info :
	 * failed password<br>
	 * user face(path)<br>
	 * login time<br>
	 * location<br>
	 * data1
	 * @return LocationInfo list, newest first.
	 */
	public static ArrayList<LocationInfo> getFailedLogins(Context context) {
		ArrayList<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
		DatabaseUtil.getHelper(context);
		SQLiteDatabase database = DatabaseUtil.helper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from failedloginlogs order by loginTime desc", null);
		LocationInfo locationInfo;
		while (cursor.moveToNext()) {
			locationInfo = new LocationInfo();
			locationInfo.address = cursor.getString(cursor.getColumnIndex("failedPassword"));
			// decode user face path.
			String facePath = ImagePathUtil.decodePath(cursor.getString(cursor.getColumnIndex("userFaceImage")));
			locationInfo.country = facePath;
			locationInfo.city = cursor.getString(cursor.getColumnIndex("loginTime"));
			// The location column is null until updateFailedLoginLocation has run for that row,
			// and that string is passed to GeoPoint unchanged.
			locationInfo.point = new GeoPoint(cursor.getString(cursor.getColumnIndex("location")));
			locationInfo.name = cursor.getString(cursor.getColumnIndex("data1"));
			locationInfoList.add(locationInfo);
		}
		DatabaseUtil.closeQuietly(database, cursor);
		return locationInfoList;
	}

	/**
	 * Update failed login location.
	 * @param geoPoint GeoPoint Object
	 * @param locationId long Login ID, as the keyword to find tuple to update.
	 */
	public static void updateFailedLoginLocation(GeoPoint geoPoint, long locationId) {
		DatabaseUtil.initDatabase();
		SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// getFailedLogins rebuilds the point by passing this string to the GeoPoint constructor,
		// so toString and that constructor must agree on the format.
		values.put("location", geoPoint.toString());
		db.update("failedloginlogs", values, "id = ?", new String[] { locationId + "" });
		DatabaseUtil.closeQuietly(db, null);
	}

	public static boolean deleteAllFailedLogins(Context context) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		int count = db.delete("failedloginlogs", null, null);
		DatabaseUtil.closeQuietly(db, null);
		// Returns false when the table was already empty, because delete then reports zero rows.
		return count > 0;
	}
}
