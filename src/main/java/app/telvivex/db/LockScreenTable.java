/*
 * Stores lock screen background images in the lockscreen table and reads them back newest first.
 * Each row holds either a drawable reference starting with "R.drawable", which is kept as is, or a
 * file path, which is stored encoded with ImagePathUtil and decoded on read. insertDefaultImages
 * seeds three distinct built-in drawables. The reset methods either clear the table or seed it
 * again, so resetSettings followed by resetImages leaves only the three defaults.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Random;

import app.util.ImagePathUtil;

import ws.cysano.im.model.albums.LockScreenData;

public class LockScreenTable {
	/**
	 * save lock screen data
	 * @param lockScreenData LockScreenData
	 */
	public static boolean saveLockScreenData(LockScreenData lockScreenData, Context context) {
		if (lockScreenData != null && context != null) {
			ContentValues values = new ContentValues();
			// resId is not set here, although getLockScreenDataList still reads that column.
			values.put("imageType", lockScreenData.imageType);
			// paths other than drawable resources are stored encoded
			if (lockScreenData.imagePath != null && !lockScreenData.imagePath.startsWith("R.drawable")) {
				values.put("imagePath", ImagePathUtil.encodePath(lockScreenData.imagePath));
			} else {
				values.put("imagePath", lockScreenData.imagePath);
			}
			values.put("imageName", lockScreenData.imageName);
			DatabaseUtil.getHelper(context);
			SQLiteDatabase database = DatabaseUtil.helper.getWritableDatabase();
			long id = database.insert("lockscreen", null, values);
			// insert returns -1 on failure, so the id becomes -1; the long is turned into an int
			// by parsing its text, which throws NumberFormatException for a row id above
			// Integer.MAX_VALUE.
			lockScreenData.id = Integer.parseInt("" + id);
			DatabaseUtil.closeQuietly(database, null);
			// The result reflects only the null checks; a failed insert shows up as an id of -1.
			return true;
		}
		return false;
	}

	/**
	 * get lock screen data list
	 * @param context Context
	 * @return ArrayList <LockScreenData>
	 */
	public static ArrayList<LockScreenData> getLockScreenDataList(Context context) {
		ArrayList<LockScreenData> lockScreenDataList = new ArrayList<LockScreenData>();
		if (context == null) {
			// A null context yields null rather than an empty list, so callers must handle both.
			return null;
		}
		DatabaseUtil.getHelper(context);
		SQLiteDatabase database = DatabaseUtil.helper.getWritableDatabase();
		// Ordering by _id desc puts the most recently inserted image first.
		Cursor cursor = database.query("lockscreen", null, null, null, null, null, "_id desc");

		// An empty table returns the empty list without walking the cursor.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			LockScreenData lockScreenData = null;
			while (!cursor.isAfterLast()) {
				lockScreenData = new LockScreenData();
				lockScreenData.id = cursor.getInt(cursor.getColumnIndex("_id"));
				lockScreenData.imageType = cursor.getInt(cursor.getColumnIndex("imageType"));
				lockScreenData.resId = cursor.getInt(cursor.getColumnIndex("resId"));
				String imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
				// paths other than drawable resources are stored encoded
				if (imagePath != null && !imagePath.startsWith("R.drawable")) {
					imagePath = ImagePathUtil.decodePath(imagePath);
					lockScreenData.imagePath = imagePath;
				} else {
					lockScreenData.imagePath = imagePath;
				}

				lockScreenData.imageName = cursor.getString(cursor.getColumnIndex("imageName"));
				lockScreenDataList.add(lockScreenData);
				cursor.moveToNext();
			}
			DatabaseUtil.closeQuietly(database, cursor);
		}
		return lockScreenDataList;
	}

	/**
	 * Inserts three different, randomly chosen drawable images as defaults.
	 */
	public static boolean insertDefaultImages(Context context) {
		if (context == null) {
			return false;
		}
		DatabaseUtil.getHelper(context);
		SQLiteDatabase database = DatabaseUtil.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// All three default rows get imageType 1; only imagePath changes between the inserts.
		values.put("imageType", 1);

		// random 3 pictures
		Random random = new Random(System.currentTimeMillis());
		int[] indexes = new int[3];
		// nextInt(5) yields 0 to 4, so every pick indexes one of the first five entries of images.
		indexes[0] = random.nextInt(5);
		int tmp = 0;
		// Draws again until the value differs from the first pick, and the next loop also rejects
		// the second pick, so all three indexes differ; for example 3, then 3 rejected and 0 kept,
		// then 3 and 0 rejected and 4 kept.
		do {
			tmp = random.nextInt(5);
		} while (tmp == indexes[0]);
		indexes[1] = tmp;
		do {
			tmp = random.nextInt(5);
		} while (tmp == indexes[0] || tmp == indexes[1]);
		indexes[2] = tmp;

		String[] images = new String[] { "R.drawable.lockout_1", "R.drawable.lockout_2", "R.drawable.lockout_3", "R.drawable.lockout_4", "R.drawable.lockout_5", "R.drawable.lockout_6" };

		// The same ContentValues is reused, and putting imagePath replaces the previous value
		// before each insert.
		values.put("imagePath", images[indexes[0]]);
		database.insert("lockscreen", null, values);
		values.put("imagePath", images[indexes[1]]);
		database.insert("lockscreen", null, values);
		values.put("imagePath", images[indexes[2]]);
		database.insert("lockscreen", null, values);

		DatabaseUtil.closeQuietly(database, null);
		return true;
	}

	/**
	 * delete selected data
	 * @param id int
	 */
	public static boolean deleteLockScreenData(int id, Context context) {
		DatabaseUtil.getHelper(context);
		SQLiteDatabase database = DatabaseUtil.helper.getWritableDatabase();
		StringBuffer whereClause = new StringBuffer();
		// This builds "_id  = ?" with the id bound as an argument; the method returns true whether
		// or not a row matched.
		whereClause.append("_id").append("  = ?");
		String[] whereArgs = new String[] { String.valueOf(id) };
		database.delete("lockscreen", whereClause.toString(), whereArgs);
		DatabaseUtil.closeQuietly(database, null);
		return true;
	}

	/**
	 * delete all data
	 */
	public static void deleteAllLockScreenData(final Context context) {
		SQLiteDatabase database = DatabaseUtil.getHelper(context).getWritableDatabase();
		database.execSQL("delete from lockscreen");
		DatabaseUtil.closeQuietly(database, null);
	}

	/** Forgets every lock screen image the user chose. */
	public static void resetSettings(Context context) {
		// Only removes rows; the default images are not inserted again here.
		deleteAllLockScreenData(context);
	}

	/** Puts the built-in images back. */
	public static boolean resetImages(Context context) {
		return insertDefaultImages(context);
	}
}
