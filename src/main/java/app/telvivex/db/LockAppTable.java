/*
 * Keeps per-app lock settings in the appLock table, one row per package and authorityId.
 * saveLockApp updates the row for a package and falls back to inserting one for the current user.
 * getLockAppData reads that row for the current user, getLockedApps reads every row whose isLockOn
 * is 1 for any user, and turnOffAllLocks sets isLockOn to 0 on all of those rows. The current user
 * id and the context come from the AppState singleton, so it must be set up before these methods
 * run. Writes run inside a transaction, and every method closes the database in finally.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.core.AppState;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.model.applockmanager.LockAppData;

public class LockAppTable {
	/**
	 * Log tag for the messages written by this class.
	 */
	public static String tag = "LockAppTableOperation";

	/**
	 * Calls getHelper and then reads the shared DatabaseUtil.helper field; each caller closes the
	 * returned database with DatabaseUtil.closeQuietly.
	 */
	public static final SQLiteDatabase getDatabase(Context context) {
		DatabaseUtil.getHelper(context);
		return DatabaseUtil.helper.getWritableDatabase();
	}

	/**
	 * Turns off the lock of every locked app.
	 */
	public static boolean turnOffAllLocks() {
		AppState appState = AppState.getInstance();
		SQLiteDatabase database = getDatabase(appState.getContext());

		ContentValues values = new ContentValues();
		values.put("isLockOn", 0);
		long isSuc = 0;
		try {
			database.beginTransaction();

			// Only rows with isLockOn equal to 1 are changed, and the number of changed rows is
			// only written to the log.
			isSuc = database.update("appLock", values, "isLockOn = ? ", new String[] { "1" });

			Logger.info(tag, "off all locked app :" + ((isSuc > 0) ? true : false));
			// Without this mark, endTransaction in finally rolls the update back, which is what
			// happens when update throws.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			DatabaseUtil.closeQuietly(database, null);
		}
		// The result is true on every path, including after an exception, so it does not tell
		// whether any row changed.
		return true;
	}

	/**
	 * Updates the lock app data, inserting it for the current user when no row was updated.
	 * @param lockAppDataInfo lock app data
	 */
	public static boolean saveLockApp(LockAppData lockAppDataInfo) {
		boolean flag = false;
		if (lockAppDataInfo == null) {
			return flag;
		}
		// This is read up front because an insert stores this user id, not the authorityId carried
		// by lockAppDataInfo.
		int userId = AppState.getInstance().getUserId();
		ContentValues values = new ContentValues();
		values.put("packageName", lockAppDataInfo.getPackageName());
		values.put("appName", lockAppDataInfo.getAppName());
		values.put("imgPath", lockAppDataInfo.getImgPath());
		values.put("resId", lockAppDataInfo.getResId());
		values.put("imageType", lockAppDataInfo.getImageType());
		values.put("isLockOn", lockAppDataInfo.getIsLockOn());
		values.put("authorityId", lockAppDataInfo.getAuthorityId());
		values.put("showPwdInput", lockAppDataInfo.getShowPwdInput());
		long isResult = 0;
		SQLiteDatabase database = getDatabase(AppState.getInstance().getContext());
		try {
			database.beginTransaction();

			// The match uses the object's own authorityId, so an object returned by getLockAppData
			// updates the current user's row.
			isResult = database.update("appLock", values, "packageName = ? and authorityId = ? ", new String[] { lockAppDataInfo.getPackageName(), lockAppDataInfo.getAuthorityId() + "" });
			// nothing updated, so insert a new row
			if (isResult <= 0) {
				Logger.info(tag, "update applock data , packageName: " + lockAppDataInfo.getPackageName() + ", userId:" + lockAppDataInfo.getAuthorityId() + ",  count " + isResult + " , so need insert");
				// For example, if update changes 0 rows and insert returns row id 7, isResult
				// becomes 7 and the method returns true; a failed insert returns -1, which gives
				// -1 and false.
				values.put("authorityId", userId);
				isResult += database.insert("appLock", null, values);
			} else {
				Logger.info(tag, "update applock data , packageName: " + lockAppDataInfo.getPackageName() + ", userId:" + lockAppDataInfo.getAuthorityId() + ",  count " + isResult + " ,  update ok");
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			DatabaseUtil.closeQuietly(database, null);
		}
		// True only when the update changed rows or the insert produced a row id; after an
		// exception, isResult keeps the value it had before the failing step.
		return (isResult > 0) ? true : false;
	}

	/**
	 * Gets the lock app data of a package for the current user.
	 * @param packageName package name
	 */
	public static LockAppData getLockAppData(String packageName) {
		Cursor cursor = null;
		SQLiteDatabase database = getDatabase(AppState.getInstance().getContext());
		LockAppData lockAppDataInfo = null;
		int userId = AppState.getInstance().getUserId();
		try {
			cursor = database.query("appLock", null, "packageName = ? and authorityId = ? ", new String[] { packageName, userId + "" }, null, null, null);

			// Only the first matching row is read, and with no match the method returns null.
			if (cursor != null && cursor.moveToNext()) {
				final int lockAppIdColumn = cursor.getColumnIndex("id");
				final int packageNameColumn = cursor.getColumnIndex("packageName");
				final int appNameColumn = cursor.getColumnIndex("appName");
				final int imgPathColumn = cursor.getColumnIndex("imgPath");
				final int resIdColumn = cursor.getColumnIndex("resId");
				final int imageTypeColumn = cursor.getColumnIndex("imageType");
				final int isLockOnColumn = cursor.getColumnIndex("isLockOn");
				final int showPwdInputColumn = cursor.getColumnIndex("showPwdInput");
				final int authorityIdColumn = cursor.getColumnIndex("authorityId");

				lockAppDataInfo = new LockAppData();
				lockAppDataInfo.setId(cursor.getInt(lockAppIdColumn));
				lockAppDataInfo.setPackageName(cursor.getString(packageNameColumn));

				String appName = cursor.getString(appNameColumn);
				// When StringUtil.isEmpty reports the name as empty, it is replaced with "" before
				// it is stored on the object.
				appName = StringUtil.isEmpty(appName) ? "" : appName;
				lockAppDataInfo.setAppName(appName);

				lockAppDataInfo.setImgPath(cursor.getString(imgPathColumn));
				lockAppDataInfo.setResId(cursor.getInt(resIdColumn));
				lockAppDataInfo.setImageType(cursor.getInt(imageTypeColumn));
				lockAppDataInfo.setIsLockOn(cursor.getInt(isLockOnColumn));
				lockAppDataInfo.setShowPwdInput(cursor.getInt(showPwdInputColumn));
				lockAppDataInfo.setAuthorityId(cursor.getInt(authorityIdColumn));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeQuietly(database, cursor);
		}
		return lockAppDataInfo;
	}

	/**
	 * Gets all apps whose lock is on.
	 */
	public static ArrayList<LockAppData> getLockedApps() {
		Cursor cursor = null;
		SQLiteDatabase database = getDatabase(AppState.getInstance().getContext());
		ArrayList<LockAppData> lockedAppDataInfos = null;

		try {
			// There is no authorityId filter, so locked apps of every user are returned.
			cursor = database.query("appLock", null, "isLockOn = ? ", new String[] { "1" }, null, null, null);

			// The result is null only when the cursor is null; an empty result gives an empty
			// list.
			if (cursor == null) {
				return lockedAppDataInfos;
			}
			lockedAppDataInfos = new ArrayList<LockAppData>();
			// Column indexes are looked up once, before the loop, and reused for every row.
			final int lockAppIdColumn = cursor.getColumnIndex("id");
			final int packageNameColumn = cursor.getColumnIndex("packageName");
			final int appNameColumn = cursor.getColumnIndex("appName");
			final int imgPathColumn = cursor.getColumnIndex("imgPath");
			final int resIdColumn = cursor.getColumnIndex("resId");
			final int imageTypeColumn = cursor.getColumnIndex("imageType");
			final int isLockOnColumn = cursor.getColumnIndex("isLockOn");
			final int showPwdInputColumn = cursor.getColumnIndex("showPwdInput");
			final int authorityIdColumn = cursor.getColumnIndex("authorityId");

			while (cursor.moveToNext()) {
				LockAppData lockAppDataInfo = new LockAppData();
				lockAppDataInfo.setId(cursor.getInt(lockAppIdColumn));
				lockAppDataInfo.setPackageName(cursor.getString(packageNameColumn));

				String appName = cursor.getString(appNameColumn);
				appName = StringUtil.isEmpty(appName) ? "" : appName;
				lockAppDataInfo.setAppName(appName);

				lockAppDataInfo.setImgPath(cursor.getString(imgPathColumn));
				lockAppDataInfo.setResId(cursor.getInt(resIdColumn));
				lockAppDataInfo.setImageType(cursor.getInt(imageTypeColumn));
				lockAppDataInfo.setIsLockOn(cursor.getInt(isLockOnColumn));
				lockAppDataInfo.setShowPwdInput(cursor.getInt(showPwdInputColumn));
				lockAppDataInfo.setAuthorityId(cursor.getInt(authorityIdColumn));
				lockedAppDataInfos.add(lockAppDataInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeQuietly(database, cursor);
		}
		return lockedAppDataInfos;
	}
}
