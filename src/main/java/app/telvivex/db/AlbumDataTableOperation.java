/*
 * Stores and queries album entries (photos and videos) in the albumdata SQLite table and ties them
 * to their album rows, which AlbumManager handles. Rows are written through insertAlbumData, which
 * keeps file paths in ImagePathUtil-encoded form, and the readers decode them again. The chat and
 * shared save methods decide which album owns an item and create that album if needed before
 * inserting the entry. The delete methods also remove the media and thumbnail files on disk and
 * the linked chat messages or albums, and a few other methods read the device MediaStore instead
 * of the app database. Most methods get the database through the DatabaseUtil helper and hand it
 * back with DatabaseUtil.releaseResources.
 */
package app.telvivex.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import app.analytics.GaReporter;
import app.call.listeners.CallPlusManager;
import app.core.AppState;
import app.main.core.model.album.AlbumInfo;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.debug.DebugLog;
import app.util.DateFormats;
import app.util.FileUtils;
import app.util.ImagePathUtil;
import app.util.Logger;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class AlbumDataTableOperation {

	/**
	 * Counts every row of albumdata with count(*), whatever its type or owner; returns 0 when the
	 * cursor is null or has no row.
	 */
	public static int countAlbumData(Context context) {
		int num = 0;
		SQLiteDatabase dbs = DatabaseUtil.getHelper(context).getWritableDatabase();
		Cursor cursor = dbs.rawQuery("select count(*) from albumdata", null);
		if (cursor != null && cursor.moveToNext()) {
			num = cursor.getInt(0);
		}
		DatabaseUtil.releaseResources(dbs, cursor);
		return num;
	}

	/**
	 * Returns false at once on a null item or context. Otherwise builds one ContentValues row from
	 * the item's public fields and inserts it. The item's id is then overwritten with the new row
	 * id.
	 */
	public static boolean insertAlbumData(AlbumData newAlbumItem,
			Context context) {
		boolean state = false;
		if (newAlbumItem == null || context == null) {
			return false;
		}
		ContentValues values = new ContentValues();

		values.put("", newAlbumItem.albumId);
		// Paths are stored encoded; every reader in this class runs ImagePathUtil.decodePath on
		// them, and deleteRowsByPath encodes before matching, so both sides must keep this
		// pairing.
		values.put("imageUrl",
				ImagePathUtil.encodePath(newAlbumItem.imageUrl));
		values.put("receiveTime",
				newAlbumItem.receiveTime);
		values.put("sendOtherFlag",
				newAlbumItem.sendOtherFlag);
		values.put("albumType",
				newAlbumItem.albumType);
		values.put("deleteTimeFlag",
				newAlbumItem.deleteTimeFlag);
		values.put("msgId",
				newAlbumItem.msgId);
		values.put("videoFlag",
				newAlbumItem.videoFlag);
		// Only a videoFlag of exactly 1 writes videoTime and videoUrl; for photos those columns
		// are left out of the insert, not set to null values from the item.
		if (newAlbumItem.videoFlag == 1) {
			values.put("videoTime",
					newAlbumItem.videoTime);
			values.put("videoUrl",
					ImagePathUtil.encodePath(newAlbumItem.videoUrl));
			DebugLog.log("video");
		} else {
			DebugLog.log("photo");
		}
		values.put("authorityId",
				newAlbumItem.authorityId);
		values.put("field1", newAlbumItem.field1);
		values.put("field2", newAlbumItem.field2);
		// field3 and field4 are written only when non-null and non-empty, so an empty string
		// leaves the column out of the insert entirely.
		if (newAlbumItem.field3 != null
				&& !"".equals(newAlbumItem.field3)) {
			values.put("field3", newAlbumItem.field3);
		}
		if (newAlbumItem.field4 != null
				&& !"".equals(newAlbumItem.field4)) {
			values.put("field4", newAlbumItem.field4);
		}
		// The returned helper is dropped here; the next line reads the static DatabaseUtil.helper,
		// so this call has to come first.
		DatabaseUtil.getHelper(context);
		SQLiteDatabase writableDatabase = DatabaseUtil.helper
				.getWritableDatabase();
		long value = 0L;
		value = writableDatabase
				.insert("albumdata", null, values);
		GaReporter.reportGaOnce(context, "Validate");
		// SQLiteDatabase.insert returns the new rowid as a long, or -1 on failure; the cast to int
		// keeps only the low 32 bits.
		newAlbumItem.id = (int) value;
		state = true;

		return state;
	}

	/**
	 * 判断视频相册是否还能保存
	 * 
	 * @param context
	 * @param userId
	 * @param flag
	 * @return
	 */
	public static boolean canSaveVideoAlbum(Context context, String userId,
			int flag) {
		// Counts the albumType 4 rows across the whole table; the userId argument plays no part in
		// the query. flag lowers the limit, so with flag 0 saving is refused once 30 rows exist,
		// and with flag 1 already at 29.
		DatabaseUtil.getHelper(context);
		SQLiteDatabase db = DatabaseUtil.helper.getReadableDatabase();
		Cursor cursor = null;

		StringBuffer buf = new StringBuffer();
		buf.append("albumType = ?");
		cursor = db.query("albumdata", null, buf.toString(),
				new String[] { "4" }, null, null, null);
		// Example: flag 2 and 28 stored rows gives 28 >= 30 - 2, so the method answers false.
		if (cursor != null && cursor.getCount() >= 30 - flag) {// 无法上传的情况
			DatabaseUtil.releaseResources(db, cursor);
			return false;
		}

		// Even under the row limit, this AppState counter can refuse the save; the count is
		// checked first, so both checks must pass for true.
		if (AppState.getInstance().endedAt >= 3072) {
			return false;
		}
		// Only the cursor is closed on the success path; the database handle is not passed to
		// releaseResources here.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return true;
	}

	/**
	 * 判断照片相册是否还能保存
	 * 
	 * @param context
	 * @param userId
	 * @param flag
	 * @return
	 */
	public static boolean canSavePhotoAlbum(Context context, String userId,
			int flag) {
		// Same scheme as canSaveVideoAlbum for albumType 1, with a limit of 500 - flag rows, e.g.
		// flag 0 refuses at 500 rows and flag 10 at 490.
		DatabaseUtil.getHelper(context);
		SQLiteDatabase db = DatabaseUtil.helper.getReadableDatabase();
		Cursor cursor = null;

		StringBuffer buf = new StringBuffer();
		buf.append("albumType = ?");
		cursor = db.query("albumdata", null, buf.toString(),
				new String[] { "1" }, null, null, null);
		if (cursor != null && cursor.getCount() >= 500 - flag) {// 无法上传的情况
			DatabaseUtil.releaseResources(db, cursor);
			return false;
		}

		// Second gate, read from AppState.startedAt rather than the endedAt field the video check
		// uses.
		if (AppState.getInstance().startedAt >= 1024L) {
			return false;
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return true;
	}

	/**
	 * Joins each albumdata row to its album through aId and keeps albumType 4 rows whose album has
	 * this authorityId. Because the filter is on an album column, albumdata rows without a
	 * matching album never count despite the left join.
	 */
	public static boolean hasVideoAlbumForAuthority(
			Context context, String authorityId) {
		DatabaseUtil.getHelper(context);
		SQLiteDatabase db = DatabaseUtil.helper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select alb._id from albumdata alb left join album al on al._id=alb.aId where alb.albumType = 4 and al.authorityId = ? ",
						new String[] { authorityId });
		if (cursor.getCount() > 0) {
			DatabaseUtil.releaseResources(db, cursor);
			return true;
		} else {
			DatabaseUtil.releaseResources(db, cursor);
			return false;
		}
	}

	/**
	 * Same join as hasVideoAlbumForAuthority, filtered to albumType 1 rows.
	 */
	public static boolean hasPhotoAlbumForAuthority(
			Context context, String authorityId) {
		DatabaseUtil.getHelper(context);
		SQLiteDatabase db = DatabaseUtil.helper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select alb._id from albumdata alb left join album al on al._id=alb.aId where alb.albumType = 1 and al.authorityId = ? ",
						new String[] { authorityId });
		if (cursor.getCount() > 0) {
			DatabaseUtil.releaseResources(db, cursor);
			return true;
		} else {
			DatabaseUtil.releaseResources(db, cursor);
			return false;
		}
	}

	/**
	 * Returns false on a null key or context, or when the delete throws; a key that matches no row
	 * still returns true, because the delete count is not checked.
	 */
	public static boolean deleteAlbumDataByKey(String key, Context context) {
		boolean state = true;
		if (key == null || context == null) {
			return false;
		}
		try {
			SQLiteDatabase writableDatabase = DatabaseUtil.getHelper(context)
					.getWritableDatabase();
			writableDatabase.delete("albumdata",
					"  = ?",
					new String[] { key });
			DatabaseUtil.releaseResources(writableDatabase, null);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AlbumDataTableOperation", e.getMessage());
			state = false;
		}
		return state;
	}

	/**
	 * Returns null only for a null context. When no row matches, an AlbumData with default field
	 * values is returned, not null, so callers cannot tell a missing row from an empty one by null
	 * checks.
	 */
	public static AlbumData getAlbumDataById(String albumId, Context context) {
		AlbumData albumItem = new AlbumData();
		Cursor cursor = null;
		if (context == null) {
			return null;
		}
		SQLiteDatabase writableDatabase = DatabaseUtil.getHelper(context)
				.getWritableDatabase();
		StringBuffer buf = new StringBuffer();
		buf.append("  = ? ");

		cursor = writableDatabase.query("albumdata", null,
				buf.toString(), new String[] { albumId }, null, null, null);
		// Only the first matching row is read, even if several rows match.
		if (cursor.moveToFirst()) {
			albumItem.id = cursor
					.getInt(cursor
							.getColumnIndex(""));
			albumItem.albumId = cursor
					.getInt(cursor
							.getColumnIndex(""));
			albumItem.imageUrl = ImagePathUtil.decodePath(cursor.getString(cursor
							.getColumnIndex("imageUrl")));
			albumItem.videoFlag = cursor
					.getInt(cursor
							.getColumnIndex("videoFlag"));
			albumItem.videoTime = cursor
					.getString(cursor
							.getColumnIndex("videoTime"));
			albumItem.videoUrl = ImagePathUtil.decodePath(cursor.getString(cursor
					.getColumnIndex("videoUrl")));
			albumItem.authorityId = cursor
					.getInt(cursor
							.getColumnIndex("authorityId"));
			albumItem.albumType = cursor
					.getInt(cursor
							.getColumnIndex("albumType"));
			albumItem.msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
			albumItem.receiveTime = cursor.getString(cursor.getColumnIndex("receiveTime"));
			albumItem.sendOtherFlag = cursor.getInt(cursor.getColumnIndex("sendOtherFlag"));
			albumItem.deleteTimeFlag = cursor.getInt(cursor.getColumnIndex("deleteTimeFlag"));
			albumItem.field1 = cursor.getInt(cursor.getColumnIndex("field1"));
			albumItem.field2 = cursor.getInt(cursor.getColumnIndex("field2"));
			
			albumItem.field3 = cursor.getString(cursor
					.getColumnIndex("field3"));
			albumItem.field4 = cursor.getString(cursor.getColumnIndex("field4"));
		}
		DatabaseUtil.releaseResources(writableDatabase, cursor);

		return albumItem;
	}

	/**
	 * Like getAlbumDataById but keyed on msgId; authorityId, receiveTime, sendOtherFlag,
	 * deleteTimeFlag, field1 and field4 are not read and keep their defaults.
	 */
	public static AlbumData getAlbumDataByMsgId(long msgId, Context context) {
		AlbumData albumItem = new AlbumData();
		if (context == null) {
			return null;
		}
		SQLiteDatabase writableDatabase = DatabaseUtil.getHelper(context)
				.getWritableDatabase();
		StringBuffer buf = new StringBuffer();
		buf.append("msgId  = ? ");

		Cursor cursor = writableDatabase.query("albumdata", null,
				buf.toString(), new String[] { String.valueOf(msgId) }, null,
				null, null);
		if (cursor.moveToFirst()) {
			albumItem.id = cursor.getInt(cursor.getColumnIndex(""));
			albumItem.albumId = cursor.getInt(cursor.getColumnIndex(""));
			albumItem.msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
			albumItem.albumType = cursor.getInt(cursor
					.getColumnIndex("albumType"));
			albumItem.imageUrl = ImagePathUtil.decodePath(cursor
					.getString(cursor.getColumnIndex("imageUrl")));
			albumItem.videoFlag = cursor.getInt(cursor
					.getColumnIndex("videoFlag"));
			albumItem.videoTime = cursor.getString(cursor
					.getColumnIndex("videoTime"));
			albumItem.videoUrl = ImagePathUtil.decodePath(cursor
					.getString(cursor.getColumnIndex("videoUrl")));
			albumItem.field2 = cursor.getInt(cursor.getColumnIndex("field2"));
			albumItem.field3 = cursor.getString(cursor
					.getColumnIndex("field3"));
		}
		DatabaseUtil.releaseResources(writableDatabase, cursor);

		return albumItem;
	}

	/**
	 * 变更相册备份相关字段
	 * 
	 * @param context
	 * @return
	 */
	public static boolean resetBackupState(Context context) {
		// Sets backupState to 0 on every albumdata row in one transaction. Exceptions are only
		// printed.
		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbs = DatabaseUtil.helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("backupState", 0);

		try {
			dbs.beginTransaction();
			dbs.update("albumdata", values, null, null);
			dbs.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction in finally commits only if setTransactionSuccessful was reached;
			// after an exception in update the change is rolled back.
			dbs.endTransaction();
			DatabaseUtil.releaseResources(dbs, null);
		}
		return false;
	}

	/**
	 * 替换所有以此id为图片id的相册记录
	 * 
	 * @param newAlbumId
	 * @param id
	 *            :相片在相册里的id
	 * @param context
	 * @return
	 */
	public static boolean replaceAlbumDataIndex(String newAlbumId, String id,
			Context context) {
		// Moves an entry to another album by reading it, changing albumId, deleting the old row
		// and inserting the copy, which gets a fresh row id. A non-numeric newAlbumId throws
		// NumberFormatException before anything is deleted. A missing row yields a default
		// AlbumData, and that default object is what gets inserted.
		final AlbumData album = AlbumDataTableOperation.getAlbumDataById(id,
				context);
		album.albumId = Integer.parseInt(newAlbumId);
		AlbumDataTableOperation.deleteAlbumDataByKey(id, context);
		return AlbumDataTableOperation.insertAlbumData(album, context);
	}

	/** 获取发送来的图片相册 */
	public static ArrayList<AlbumData> getReceivedAlbumDataList(Context context) {
		// Lists the albumType 5 rows whose authorityId is the current user, newest row id first;
		// the user id is read from AppState before the context check.
		ArrayList<AlbumData> dataList = new ArrayList<AlbumData>();
		String userId = String.valueOf(AppState.getInstance()
				.getUserId());
		if (context == null) {
			return null;
		}
		Cursor cursor = null;
		DatabaseUtil.getHelper(context);
		SQLiteDatabase writableDatabase = DatabaseUtil.helper
				.getWritableDatabase();

		StringBuffer buf = new StringBuffer();
		buf.append("albumType  = ?");
		buf.append(" AND authorityId  = ?");
		cursor = writableDatabase.query("albumdata", null,
				buf.toString(), new String[] { "5", userId }, null, null,
				"_id desc");

		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlbumData albumData = new AlbumData();
			albumData.id = cursor.getInt(cursor
							.getColumnIndex(""));
			albumData.albumId = cursor.getInt(cursor
							.getColumnIndex(""));
			albumData.imageUrl = ImagePathUtil.decodePath(cursor.getString(cursor
							.getColumnIndex("imageUrl")));
			albumData.msgId = cursor.getLong(cursor
							.getColumnIndex("msgId"));
			albumData.sendOtherFlag = cursor.getInt(cursor
							.getColumnIndex("sendOtherFlag"));
			albumData.videoFlag = cursor.getInt(cursor
							.getColumnIndex("videoFlag"));
			albumData.videoTime = cursor.getString(cursor
							.getColumnIndex("videoTime"));
			albumData.videoUrl = ImagePathUtil.decodePath(cursor.getString(cursor
							.getColumnIndex("videoUrl")));
			dataList.add(albumData);
			cursor.moveToNext();
		}
		DatabaseUtil.releaseResources(writableDatabase, cursor);
		return dataList;
	}

	/** 获取聊天用的图片相册 */
	public static ArrayList<AlbumData> getChatAlbumDataList(Context context) {
		// Lists the current user's albumType 2 rows whose field2 is above 0, newest first. It is
		// the same filter getAlbumDataListByTypeAndAuthority applies for type "2", fixed to the
		// current user.
		ArrayList<AlbumData> dataList = new ArrayList<AlbumData>();

		String userId = String.valueOf(AppState.getInstance()
				.getUserId());
		if (context == null) {
			return null;
		}
		Cursor cursor = null;
		DatabaseUtil.getHelper(context);
		SQLiteDatabase writableDatabase = DatabaseUtil.helper
				.getWritableDatabase();

		StringBuffer buf = new StringBuffer();
		buf.append("albumType  = ?");
		buf.append(" AND authorityId  = ?");
		buf.append(" AND field2 > ?");
		cursor = writableDatabase.query("albumdata", null,
				buf.toString(), new String[] { "2", userId, "0" }, null, null,
				"_id desc");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlbumData albumData = new AlbumData();
			albumData.id = cursor.getInt(cursor
							.getColumnIndex(""));
			albumData.albumId = cursor.getInt(cursor
							.getColumnIndex(""));
			albumData.imageUrl = ImagePathUtil.decodePath(cursor.getString(cursor
							.getColumnIndex("imageUrl")));
			albumData.msgId = cursor.getLong(cursor
							.getColumnIndex("msgId"));
			albumData.sendOtherFlag = cursor.getInt(cursor
							.getColumnIndex("sendOtherFlag"));
			albumData.videoFlag = cursor.getInt(cursor
							.getColumnIndex("videoFlag"));
			albumData.videoTime = cursor.getString(cursor
							.getColumnIndex("videoTime"));
			albumData.videoUrl = ImagePathUtil.decodePath(cursor.getString(cursor
							.getColumnIndex("videoUrl")));
			albumData.field2 = cursor.getInt(cursor
							.getColumnIndex("field2"));
			dataList.add(albumData);
			cursor.moveToNext();
		}
		DatabaseUtil.releaseResources(writableDatabase, cursor);
		return dataList;
	}

	/**
	 * Returns null for a null context, otherwise every row of the given type and authority, newest
	 * first. The type string decides whether the field2 filter is added.
	 */
	public static ArrayList<AlbumData> getAlbumDataListByTypeAndAuthority(
			Context context, String authorityId, String albumType) {
		ArrayList<AlbumData> dataList = new ArrayList<AlbumData>();
		if (context == null) {
			return null;
		}
		SQLiteDatabase writableDatabase = DatabaseUtil.getHelper(context)
				.getReadableDatabase();
		Cursor cursor = null;

		StringBuffer buf = new StringBuffer();
		buf.append("albumType  = ?");
		buf.append(" AND   = ?");
		// For any type other than "2" the two placeholders take albumType then authorityId; for
		// "2" a third placeholder bound to "0" keeps only rows with field2 above 0.
		if (!"2".equals(albumType)) {
			cursor = writableDatabase.query("albumdata",
					null, buf.toString(), new String[] { albumType,
							authorityId }, null, null,
					"_id desc");
		} else {
			buf.append(" AND field2  > ?");
			cursor = writableDatabase.query("albumdata",
					null, buf.toString(), new String[] { albumType,
							authorityId, "0" }, null, null,
					"_id desc");
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlbumData albumData = new AlbumData();
			albumData.id = cursor.getInt(cursor
							.getColumnIndex(""));
			albumData.albumType = cursor
							.getInt(cursor
									.getColumnIndex("albumType"));
			albumData.albumId = cursor.getInt(cursor
							.getColumnIndex(""));
			albumData.imageUrl = ImagePathUtil.decodePath(cursor.getString(cursor
							.getColumnIndex("imageUrl")));
			albumData.msgId = cursor.getLong(cursor
							.getColumnIndex("msgId"));
			albumData.sendOtherFlag = cursor.getInt(cursor
							.getColumnIndex("sendOtherFlag"));
			albumData.videoFlag = cursor.getInt(cursor
							.getColumnIndex("videoFlag"));
			albumData.videoTime = cursor.getString(cursor
							.getColumnIndex("videoTime"));
			albumData.videoUrl = ImagePathUtil.decodePath(cursor.getString(cursor
							.getColumnIndex("videoUrl")));
			albumData.field2 = cursor.getInt(cursor
							.getColumnIndex("field2"));
			albumData.field3 = cursor.getString(cursor
							.getColumnIndex("field3"));
			dataList.add(albumData);
			cursor.moveToNext();
		}
		DatabaseUtil.releaseResources(writableDatabase, cursor);
		return dataList;
	}

	/** 媒体库可见图片 */
	public static ArrayList<VisibleAlbumData> getVisibleAlbumList(Context context) {
		// Reads the device image MediaStore, newest first, not the app database. The context is
		// cast to Activity, so any exception, including a failed cast or a denied permission, is
		// logged and the list gathered so far is returned.
		ArrayList<VisibleAlbumData> dataList = new ArrayList<VisibleAlbumData>();
		if (context == null) {
			return null;
		}
		try {
			Cursor cursor = ((Activity) context)
					.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
							null, "_id desc");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					VisibleAlbumData data = new VisibleAlbumData();
					data.id = cursor.getInt(cursor
							.getColumnIndex(""));
					data.filePath = cursor.getString(cursor
							.getColumnIndex("_data")); // 文件路径
					// Entries whose _data path is null or no longer exists on disk are skipped, so
					// the list can be shorter than the cursor.
					if (data.filePath != null
							&& new File(data.filePath).exists()) {
						dataList.add(data);
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.info("AlbumDataTableOperation",
					"permission err :" + e.getLocalizedMessage());
		}

		return dataList;
	}

	/** 通过文件Id，查找缩略图路径 */
	public static String getThumbnailPathByImageId(Context context, int fileId) {
		// Looks up the MediaStore thumbnail row for an image id and returns its _data path. It
		// returns null when the cursor is null, when no path is read, when the file is gone, or
		// when any exception is caught.
		String thumbnailPath = null;
		Cursor cursor = null;
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("image_id  = ?");
			cursor = context.getContentResolver().query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, buf.toString(),
					new String[] { String.valueOf(fileId) }, null);
			if (cursor == null) {
				return thumbnailPath;
			}
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex("_data");
			int numRows = cursor.getCount();
			if (numRows > 0 && columnIndex < numRows) {
				thumbnailPath = cursor.getString(columnIndex);
			}
			cursor.close();
			// A path that MediaStore still lists but whose file is missing is reported as null.
			if (thumbnailPath != null && !new File(thumbnailPath).exists()) {
				return null;
			}
		} catch (Exception e) {
			Logger.info("AlbumDataTableOperation",
					"permission err :" + e.getLocalizedMessage());
		}

		return thumbnailPath;
	}

	/** 媒体库中是否有图片 */
	public static boolean hasMediaStoreImages(Context context) {
		// Only checks whether the first MediaStore image row exists. A null cursor or any other
		// exception is logged and leaves count at 0, so the answer is false.
		int count = 0;
		try {
			String[] projection = { "_data", "" };
			Cursor cursor = ((Activity) context).getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				cursor.moveToNext();
				count = 1;
			} else {
				count = 0;
			}
			cursor.close();
		} catch (Exception e) {
			Logger.info("AlbumDataTableOperation",
					"permission err :" + e.getLocalizedMessage());
		}
		return count > 0;
	}

	/**
	 * 按 id 删除相册摘要
	 * 
	 * @param id
	 * @param context
	 *            :上下文
	 */
	public static void deleteAlbumDataById(long id, Context context) {
		// No null checks and no releaseResources call: the delete runs directly on the helper's
		// writable database.
		DatabaseUtil.getHelper(context).getWritableDatabase()
				.delete("albumdata",
						"  = ?",
						new String[] { String.valueOf(id) });
	}

	public static boolean deleteAlbumDataByMsgId(long msgId, Context context) {
	
		// A msgId of 0 is refused before any query, returning false.
		if (0 == msgId) {
			return false;
		}
		StringBuffer sb = new StringBuffer();
		SQLiteDatabase db = DatabaseUtil.getHelper(context)
				.getWritableDatabase();
		
		Cursor cursor;
		cursor = db.query(
				"albumdata",
				null,
				sb.append("msgId  = ?")
						.toString(),
				new String[] { String.valueOf(msgId) }, null, null, null);
		// Only the first row carrying this msgId supplies the id for the count below. After that,
		// every row with this msgId is deleted, not just the first. When nothing matches, nothing
		// is deleted and the method still returns true.
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(""));
			Cursor valCursor = null;
			StringBuffer buf = new StringBuffer();
			buf.append("  = ?");

			valCursor = db.query("albumdata",
					new String[] { "" },
					buf.toString(), new String[] { String.valueOf(id) }, null,
					null, null);
			// 如果此摘要信息只有一条，则将相册中相关信息删除
			if (valCursor.getCount() == 1) {
				// The album is removed before the albumdata rows are deleted, so a failure after
				// this point leaves the entries without their album.
				AlbumManager.removeAlbumById(id, context);
			}
			valCursor.close();
			
			// 最后在删除表中相册摘要信息
			db.delete(
					"albumdata",
					new StringBuffer().append("msgId  = ?")
							.toString(), new String[] { String.valueOf(msgId) });
		
		}
		DatabaseUtil.releaseResources(db, cursor);
		return true;
	}

	/**
	 * Finds the album linked to this msgId through AlbumManager, then deletes the albumdata rows
	 * keyed by the album's ownerId and the album itself; nothing happens if no album is found.
	 */
	public static void removeAlbumByMsgId(long msgId, Context context) {
		AlbumInfo info = AlbumManager.getAlbumInfo(
				"", msgId, context);
		if (info != null) {
			deleteAlbumDataById(info.ownerId, context);
			AlbumManager.removeAlbumById(info.id, context);
		}
	}

	/**
	 * Same steps as removeAlbumByMsgId.
	 */
	public static void removeAlbumRecordByMsgId(long msgId, Context context) {
		AlbumInfo info = AlbumManager.getAlbumInfo(
				"", msgId, context);
		if (info != null) {
			deleteAlbumDataById(info.ownerId, context);
			AlbumManager.removeAlbumById(info.id, context);
		}
	}
	
	/**
	 * Runs in two phases. First, each listed item is optionally decrypted into AppPaths.decryptDir
	 * and its row deleted. Then every remaining row of authorityId has its files and row deleted,
	 * and finally the album rows of authorityId go too. The second phase runs even when the list
	 * is null or empty.
	 */
	public static void deleteAlbumDataList(
			ArrayList<AlbumData> albumDataList,
			boolean isDecrypt, String authorityId, Context context) {
		if (albumDataList != null && albumDataList.size() > 0) {
			LocalCrypto localCrypto = new LocalCrypto();
			String imagePath = AppPaths.decryptDir;
			File decrypt_imageDir = new File(imagePath);
			if (!decrypt_imageDir.exists()) {
				new File(imagePath).mkdirs();
			}
			for (int i = 0; i < albumDataList.size(); i++) {
				// Each decrypted copy is named from the current time in milliseconds; photos get a
				// .jpg suffix, videos get none.
				String pathSuffix = System.currentTimeMillis() + "";
				if (isDecrypt) {
					// videoFlag 0 decrypts the imageUrl; any other value decrypts the videoUrl.
					if (albumDataList.get(i).videoFlag == 0) {
						localCrypto.decryptFile(
								albumDataList.get(i).imageUrl, imagePath
										+ pathSuffix + ".jpg", authorityId);
					} else
						localCrypto.decryptFile(
								albumDataList.get(i).videoUrl, imagePath
										+ pathSuffix + "", authorityId);
				}
				deleteAlbumDataByKey(String.valueOf(albumDataList.get(i).id), context);
			}
		}
		// 删除该用户剩余的相册文件及记录
		DatabaseUtil.getHelper(context);
		SQLiteDatabase writableDatabase = DatabaseUtil.helper
				.getWritableDatabase();
		StringBuffer buf = new StringBuffer();
		buf.append("  = ?");

		Cursor query = writableDatabase
				.rawQuery(
						"select ad._id,ad.albumType,ad.imageUrl,ad.videoUrl from albumdata ad where ad.authorityId =?",
						new String[] { authorityId });
		query.moveToFirst();
		while (!query.isAfterLast()) {
			int id=query.getInt(0);
			int albumType=query.getInt(1);
			String imageUrl=ImagePathUtil.decodePath(query.getString(2));
			String videoUrl=ImagePathUtil.decodePath(query.getString(3));
			
			// Types 2 and 5 keep thumbnails in a sibling folder. For example,
			// ".../fcompress/a.jpg" gives ".../scompress/a.jpg", and String.replace changes every
			// occurrence of the word in the path, not only the folder name.
			if(albumType==2 ||albumType==5){
				// 缩略图与原图在不同的文件夹下
				if(imageUrl!=null){
					String thumnailPath=imageUrl.replace("fcompress", "scompress");
					FileUtils.deleteFile(new File(thumnailPath));
					FileUtils.deleteFile(new File(imageUrl));
				}else{
					String vthumnailPath=videoUrl.replace("videos", "videothumb");
					FileUtils.deleteFile(new File(vthumnailPath));
					FileUtils.deleteFile(new File(videoUrl));
				}
			}else if(albumType==1){
				//照片相册
				String thumnailPath=imageUrl.replace("hidden", "hidden/thumbnails");
				FileUtils.deleteFile(new File(thumnailPath));
				FileUtils.deleteFile(new File(imageUrl));
			}else if(albumType==4){
				//视频相册
				String thumnailPath=videoUrl.replace("hidden", "hidden/thumbnails");
				FileUtils.deleteFile(new File(thumnailPath));
				FileUtils.deleteFile(new File(videoUrl));
			}
			// Rows of every type are deleted here, including types other than 1, 2, 4 and 5 whose
			// files are left on disk.
			writableDatabase.delete("albumdata",
					buf.toString(), new String[] { String.valueOf(id) });
			
			query.moveToNext();
		}
		writableDatabase.delete("album", "authorityId  = ?", new String[]{authorityId});
		DatabaseUtil.releaseResources(writableDatabase, query);
	}

	// 删除保存两天及以上的聊天相册记录
	public static boolean purgeExpiredChatAlbums(
			String currentDate, Context context) {
		// Looks at albumType 2 rows with deleteTimeFlag 1. Any row whose receiveTime lies two or
		// more days from currentDate loses its chat message, its media and thumbnail files and its
		// row. A non-numeric result from daysBetween throws NumberFormatException out of the
		// method.
		Cursor cursor = null;
		SQLiteDatabase db = DatabaseUtil.getHelper(context)
				.getReadableDatabase();
		StringBuffer buf = new StringBuffer();
		buf.append("albumType  = ? and ");
		buf.append("deleteTimeFlag  = ? ");
		cursor = db.query("albumdata", null,
				buf.toString(), new String[] { "2", "1" }, null, null, null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			Integer days = Integer.valueOf(Integer.parseInt(DateFormats.daysBetween(
					currentDate,
					cursor.getString(cursor
							.getColumnIndex("receiveTime")))));
			// Example: daysBetween giving "2" or "3" deletes the entry, and "1" keeps it.
			if (days.intValue() >= 2) {
				String id = cursor.getString(cursor
						.getColumnIndex(""));
				ChatGroupMessageTable.deleteMessageById(Long.parseLong(cursor
						.getString(cursor
								.getColumnIndex("msgId"))), context);
				String encodePath = cursor
						.getString(cursor
								.getColumnIndex("imageUrl"));
				// A video row has no image path; its file is under videoUrl.
				if (encodePath == null) {
					// The video path is read raw here and then decoded on the next step, just like
					// imageUrl.
					encodePath = cursor.getString(cursor.getColumnIndex("videoUrl"));
				}
				
				String decodePath = ImagePathUtil.decodePath(encodePath);
					File file = new File(decodePath);
					// Received thumbnails live under a thumbnails subfolder, e.g.
					// ".../receive/a.jpg" gives ".../receive/thumbnails/a.jpg".
					String replace = decodePath.replace("receive", "receive/thumbnails");
					File thumbnailFile = new File(replace);
					FileUtils.deleteFile(file);
					FileUtils.deleteFile(thumbnailFile);
					AlbumDataTableOperation.deleteAlbumDataByKey(
							String.valueOf(id), context);
				
			}

			cursor.moveToNext();
		}

		DatabaseUtil.releaseResources(db, cursor);
		return true;
	}
	
	/**
	 * Sets field2 on every row with this msgId. It reads DatabaseUtil.helper directly without
	 * calling getHelper, so the helper must already exist, which is why updateEncryptType calls
	 * getHelper first.
	 */
	public static boolean updateAlbumFlagByMsgId(long msgId,Context context,int flag){
		 ContentValues initialValues = new ContentValues();
		 initialValues.put("field2", flag);
		 SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
		 db.update("albumdata", initialValues, ("msgId=" + msgId), null);
		 DatabaseUtil.releaseResources(db, null);
		 return true;
	}

	/**
	 * Saves a chat media item as an albumType 2 entry. It picks the owning album three ways: the
	 * caller's own album when ownerId equals userId and flag is 0; otherwise the album of the
	 * friend whose id is authorityId; otherwise an album owned by authorityId itself. A missing
	 * album is created with type 2 before the entry is inserted.
	 */
	public static void saveChatAlbumItem(long ownerId, int flag, String url,long msgId, Context context, long userId, 
			long authorityId,  int mediatype, int field2) {
		// The chat message is fetched up front only to supply the video duration, and it may be
		// null.
		ChatGroupMessage chatMessage = ChatGroupMessageTable.getMessageByMsgId(
				context, msgId, AppState.getInstance().getUserId());
		// Own item: the album is keyed on ownerId and the entry's authorityId is set to the
		// current user.
		if (ownerId == userId && flag == 0) {
			AlbumInfo info = AlbumManager.getAlbumInfo(
					"", ownerId, context);

			if (info == null) {
				info = new AlbumInfo();
				info.type = 2;
				info.ownerId = ownerId;
				info.userId = AppState.getInstance().getUserId();
				info.flag = flag;
				AlbumManager.saveAlbumInfo(info, context);
			}

			AlbumData data = new AlbumData();
			data.albumId = info.id;
			data.albumType = 2;
			// mediatype 0 stores a photo path and 3 a video path with its duration. Any other
			// value leaves both paths unset and videoFlag at its default.
			if (mediatype == 0) {
				data.imageUrl = url;
				data.videoFlag = 0;
			} else if (mediatype == 3) {
				data.videoUrl = url;
				if (chatMessage != null) {
					data.videoTime = CallPlusManager
							.formatDuration(chatMessage.fileTimeDuration);
				}
				data.videoFlag = 1;
			}

			data.msgId = msgId;
			
			// A field2 of 3 gives sendOtherFlag 0; every other value gives 1.
			if (field2 == 3) {
				data.sendOtherFlag = 0;
			} else {
				data.sendOtherFlag = 1;
			}
			
			data.deleteTimeFlag = 0;
			data.authorityId = AppState.getInstance().getUserId();
			data.field1 = flag;
			data.field2 = field2;
			insertAlbumData(data, context);

		} else {
			// The friend list is searched by authorityId; when found, the album owner becomes that
			// friend's userId rather than the ownerId passed in.
			Friend findById = AppState
					.getInstance()
					.getFriends()
					.findById(Long.valueOf(authorityId));
			if (findById != null) {
				ownerId = findById.userId;
				AlbumInfo info = AlbumManager.getAlbumInfo(
						"", ownerId, context);

				if (info == null) {
					info = new AlbumInfo();
					info.type = 2;
					info.ownerId = ownerId;
					info.userId = AppState.getInstance().getUserId();
					info.flag = flag;
					AlbumManager.saveAlbumInfo(info, context);
				}

				AlbumData data = new AlbumData();
				data.albumId = info.id;
				data.albumType = 2;
				if (mediatype == 0) {
					data.imageUrl = url;
					data.videoFlag = 0;
				} else if (mediatype == 3) {
					data.videoUrl = url;
					if (chatMessage != null) {
						data.videoTime = CallPlusManager
								.formatDuration(chatMessage.fileTimeDuration);
					}
					data.videoFlag = 1;
				}
				
				data.msgId = msgId;
				
				if (field2 == 3) {
					data.sendOtherFlag = 0;
				} else {
					data.sendOtherFlag = 1;
				}
				data.deleteTimeFlag = 0;
				data.authorityId = AppState.getInstance().getUserId();
				data.field1 = flag;
				data.field2 = field2;

				insertAlbumData(data, context);
			} else {
				// No friend matches authorityId, so the album is keyed on authorityId and created
				// with it as owner.
				AlbumInfo info = AlbumManager.getAlbumInfo(
						"", authorityId, context);

				if (info == null) {
					info = new AlbumInfo();
					info.type = 2;
					info.ownerId = authorityId;
					info.userId = AppState.getInstance().getUserId();
					info.flag = flag;
					AlbumManager.saveAlbumInfo(info, context);
				}

				AlbumData data = new AlbumData();
				data.albumId = info.id;
				data.albumType = 2;
				
				if (mediatype == 0) {
					data.imageUrl = url;
					data.videoFlag = 0;
				} else if (mediatype == 3) {
					data.videoUrl = url;
					if(chatMessage!=null){
						data.videoTime = CallPlusManager
								.formatDuration(chatMessage.fileTimeDuration);
					}
					data.videoFlag = 1;
				}

				data.msgId = msgId;
				if (field2 == 3) {
					data.sendOtherFlag = 0;
				} else {
					data.sendOtherFlag = 1;
				}
				data.deleteTimeFlag = 0;
				data.authorityId = AppState.getInstance().getUserId();
				data.field1 = flag;
				data.field2 = field2;
				
				insertAlbumData(data, context);
			}
		}
	}

	/**
	 * Same three-way album choice and entry layout as saveChatAlbumItem, except that unionUserId
	 * replaces the current AppState user. That id is used for the message lookup, the new album's
	 * userId and each entry's authorityId.
	 */
	public static void saveChatAlbumItemForUser(long ownerId, int flag, String url, long msgId, Context context, long userId, 
			long authorityId,  int mediatype, int field2 , int unionUserId) {
		ChatGroupMessage chatMessage = ChatGroupMessageTable.getMessageByMsgId(
				context, msgId, unionUserId);
		if (ownerId == userId && flag == 0) {
			AlbumInfo info = AlbumManager.getAlbumInfo(
					"", ownerId, context);

			if (info == null) {
				info = new AlbumInfo();
				info.type = 2;
				info.ownerId = ownerId;
				info.userId = unionUserId;
				info.flag = flag;
				AlbumManager.saveAlbumInfo(info, context);
			}

			AlbumData data = new AlbumData();
			data.albumId = info.id;
			data.albumType = 2;
			if (mediatype == 0) {
				data.imageUrl = url;
				data.videoFlag = 0;
			} else if (mediatype == 3) {
				data.videoUrl = url;
				if (chatMessage != null) {
					data.videoTime = CallPlusManager
							.formatDuration(chatMessage.fileTimeDuration);
				}
				data.videoFlag = 1;
			}

			data.msgId = msgId;
			
			if (field2 == 3) {
				data.sendOtherFlag = 0;
			} else {
				data.sendOtherFlag = 1;
			}
			
			data.deleteTimeFlag = 0;
			data.authorityId = unionUserId;
			data.field1 = flag;
			data.field2 = field2;
			insertAlbumData(data, context);

		} else {
			Friend findById = AppState
					.getInstance()
					.getFriends()
					.findById(Long.valueOf(authorityId));
			if (findById != null) {
				ownerId = findById.userId;
				AlbumInfo info = AlbumManager.getAlbumInfo(
						"", ownerId, context);

				if (info == null) {
					info = new AlbumInfo();
					info.type = 2;
					info.ownerId = ownerId;
					info.userId = unionUserId;
					info.flag = flag;
					AlbumManager.saveAlbumInfo(info, context);
				}

				AlbumData data = new AlbumData();
				data.albumId = info.id;
				data.albumType = 2;
				if (mediatype == 0) {
					data.imageUrl = url;
					data.videoFlag = 0;
				} else if (mediatype == 3) {
					data.videoUrl = url;
					if (chatMessage != null) {
						data.videoTime = CallPlusManager
								.formatDuration(chatMessage.fileTimeDuration);
					}
					data.videoFlag = 1;
				}
				
				data.msgId = msgId;
				
				if (field2 == 3) {
					data.sendOtherFlag = 0;
				} else {
					data.sendOtherFlag = 1;
				}
				data.deleteTimeFlag = 0;
				data.authorityId = unionUserId;
				data.field1 = flag;
				data.field2 = field2;

				insertAlbumData(data, context);
			} else {
				AlbumInfo info = AlbumManager.getAlbumInfo(
						"", authorityId, context);

				if (info == null) {
					info = new AlbumInfo();
					info.type = 2;
					info.ownerId = authorityId;
					info.userId = unionUserId;
					info.flag = flag;
					AlbumManager.saveAlbumInfo(info, context);
				}

				AlbumData data = new AlbumData();
				data.albumId = info.id;
				data.albumType = 2;
				
				if (mediatype == 0) {
					data.imageUrl = url;
					data.videoFlag = 0;
				} else if (mediatype == 3) {
					data.videoUrl = url;
					if(chatMessage!=null){
						data.videoTime = CallPlusManager
								.formatDuration(chatMessage.fileTimeDuration);
					}
					data.videoFlag = 1;
				}

				data.msgId = msgId;
				if (field2 == 3) {
					data.sendOtherFlag = 0;
				} else {
					data.sendOtherFlag = 1;
				}
				data.deleteTimeFlag = 0;
				data.authorityId = unionUserId;
				data.field1 = flag;
				data.field2 = field2;
				insertAlbumData(data, context);
			}
		}
	}

	/**
	 * 标记图片备份状态
	 * 
	 * @param context
	 * @param imageUrls
	 * @return
	 */
	public static boolean markImageUrlsBackedUp(Context context,
			ArrayList<String> imageUrls) {
		// Sets backupState to 1 on rows whose imageUrl is in the given list. The strings are
		// compared with the stored column exactly as passed, without the encodePath step that
		// deleteRowsByPath applies.
		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbs = DatabaseUtil.helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("backupState", 1);

		try {
			StringBuffer sb = new StringBuffer();
			sb.append("(");
			for (int i = 0; i < imageUrls.size(); i++) {
				// Each value is quoted and escaped for SQL, e.g. the list [a, b'c] becomes
				// ('a','b''c'); the values are appended to the statement text, not bound as
				// parameters.
				String quoted = DatabaseUtils.sqlEscapeString(String.valueOf(imageUrls.get(i)));
				if (i != (imageUrls.size() - 1)) {
					sb.append(quoted + ",");
				} else {
					sb.append(quoted);
				}
			}
			sb.append(");");
			// The transaction starts only after the list is built; endTransaction in finally rolls
			// back unless execSQL finished.
			dbs.beginTransaction();
			dbs.execSQL("update albumdata set backupState = '1' where imageUrl in " + sb.toString());
			dbs.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbs.endTransaction();
			DatabaseUtil.releaseResources(dbs, null);
		}
		return false;
	}

	/**
	 * 标记视频备份状态
	 * 
	 * @param context
	 * @param videoUrls
	 * @return
	 */
	public static boolean markVideoUrlsBackedUp(Context context,
			ArrayList<String> videoUrls) {
		// Video counterpart of markImageUrlsBackedUp, matching the list against the videoUrl
		// column.
		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbs = DatabaseUtil.helper.getReadableDatabase();

		try {
			StringBuffer sb = new StringBuffer();
			sb.append("(");
			for (int i = 0; i < videoUrls.size(); i++) {
				String quoted = DatabaseUtils.sqlEscapeString(String.valueOf(videoUrls.get(i)));
				if (i != (videoUrls.size() - 1)) {
					sb.append(quoted + ",");
				} else {
					sb.append(quoted);
				}
			}
			sb.append(");");
			dbs.beginTransaction();
			dbs.execSQL("update albumdata set backupState = '1' where videoUrl in " + sb.toString());
			dbs.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbs.endTransaction();
			DatabaseUtil.releaseResources(dbs, null);
		}
		return false;
	}
	
	/**
	 * 保存共享相册数据
	 * @param ownerId  
	 * @param flag  
	 * @param url  
	 * @param msgId  
	 * @param context  
	 * @param userId 当前用户的id
	 * @param authorityId 别人的id
	 * @param videoFlag  是否为视频:０表示照片,３表示视频
	 * @param videoTime  视频时间
	 */
	public static void saveSharedAlbumItem(long ownerId, int flag, String url, long msgId, 
			Context context, long userId, long authorityId, int videoFlag, int videoTime) {
		// Saves a shared item as an albumType 5 entry, using the same three-way album owner choice
		// as saveChatAlbumItem but with album type 5. sendOtherFlag is always 0 and field2 is
		// never set.
		if (ownerId == userId && flag == 0) {
			
			AlbumInfo info = AlbumManager.getAlbumInfo("", ownerId, context);

			if (info == null) {
				info = new AlbumInfo();
				info.type = 5;
				info.ownerId = ownerId;
				info.userId = AppState.getInstance().getUserId();
				info.flag = flag;
				
				AlbumManager.saveAlbumInfo(info, context);
			}

			AlbumData data = new AlbumData();
			data.albumId = info.id;
			data.albumType = 5;
			// Here videoFlag is the media kind passed by the caller: 0 stores a photo, and 3
			// stores a video with videoFlag 1 and videoTime formatted from the seconds value.
			// Other values store no path.
			if (videoFlag == 0) {//照片
				data.imageUrl = url;
				data.videoFlag = 0;
			}else if(videoFlag == 3){//视频
				data.videoUrl = url;
				data.videoFlag = 1;
				data.videoTime = CallPlusManager.formatDuration(videoTime);
			}
			data.msgId = msgId;
			data.sendOtherFlag = 0;
			data.deleteTimeFlag = 0;
			data.authorityId = AppState.getInstance().getUserId();
			data.field1 = flag;
			insertAlbumData(data, context);
		} else {
			Friend findById = AppState
					.getInstance()
					.getFriends()
					.findById(Long.valueOf(authorityId));
			if (findById != null) {
				ownerId = findById.userId;
				AlbumInfo info = AlbumManager.getAlbumInfo("", ownerId, context);

				if (info == null) {
					info = new AlbumInfo();
					info.type = 5;
					info.ownerId = ownerId;
					info.userId = AppState.getInstance().getUserId();
					info.flag = flag;
					
					AlbumManager.saveAlbumInfo(info, context);
				}

				AlbumData data = new AlbumData();
				data.albumId = info.id;
				data.albumType = 5;
				if (videoFlag == 0) {//照片
					data.imageUrl = url;
					data.videoFlag = 0;
				}else if(videoFlag == 3){//视频
					data.videoUrl = url;
					data.videoTime = CallPlusManager.formatDuration(videoTime);
					data.videoFlag = 1;
				}
				data.msgId = msgId;
				data.sendOtherFlag = 0;
				data.deleteTimeFlag = 0;
				data.authorityId = AppState.getInstance().getUserId();
				data.field1 = flag;

				insertAlbumData(data, context);
			} else {
				AlbumInfo info = AlbumManager.getAlbumInfo("", authorityId, context);

				if (info == null) {
					info = new AlbumInfo();
					info.type = 5;
					info.ownerId = authorityId;
					info.userId = AppState.getInstance().getUserId();
					info.flag = flag;
					
					AlbumManager.saveAlbumInfo(info, context);
				}

				AlbumData data = new AlbumData();
				data.albumId = info.id;
				data.albumType = 5;
				if (videoFlag == 0) {//照片
					data.imageUrl = url;
					data.videoFlag = 0;
				}else if(videoFlag == 3){//视频
					data.videoUrl = url;
					data.videoTime = CallPlusManager.formatDuration(videoTime);
					data.videoFlag = 1;
				}
				data.msgId = msgId;
				data.sendOtherFlag = 0;
				data.deleteTimeFlag = 0;
				data.authorityId = AppState.getInstance().getUserId();
				data.field1 = flag;
				
				insertAlbumData(data, context);
			}
		}
	}

	/**
	 * Same as saveSharedAlbumItem with unionUserId in place of the current AppState user, both for
	 * a newly created album's userId and for each entry's authorityId.
	 */
	public static void saveSharedAlbumItemForUser(long ownerId, int flag, String url, long msgId, 
			Context context, long userId, long authorityId, int videoFlag, int videoTime, int unionUserId) {
		if (ownerId == userId && flag == 0) {
			
			AlbumInfo info = AlbumManager.getAlbumInfo("", ownerId, context);

			if (info == null) {
				info = new AlbumInfo();
				info.type = 5;
				info.ownerId = ownerId;
				info.userId = unionUserId;
				info.flag = flag;
				
				AlbumManager.saveAlbumInfo(info, context);
			}

			AlbumData data = new AlbumData();
			data.albumId = info.id;
			data.albumType = 5;
			if (videoFlag == 0) {//照片
				data.imageUrl = url;
				data.videoFlag = 0;
			}else if(videoFlag == 3){//视频
				data.videoUrl = url;
				data.videoFlag = 1;
				data.videoTime = CallPlusManager.formatDuration(videoTime);
			}
			data.msgId = msgId;
			data.sendOtherFlag = 0;
			data.deleteTimeFlag = 0;
			data.authorityId = unionUserId;
			data.field1 = flag;
			insertAlbumData(data, context);
		} else {
			Friend findById = AppState
					.getInstance()
					.getFriends()
					.findById(Long.valueOf(authorityId));
			if (findById != null) {
				ownerId = findById.userId;
				AlbumInfo info = AlbumManager.getAlbumInfo("", ownerId, context);

				if (info == null) {
					info = new AlbumInfo();
					info.type = 5;
					info.ownerId = ownerId;
					info.userId = unionUserId;
					info.flag = flag;
					
					AlbumManager.saveAlbumInfo(info, context);
				}

				AlbumData data = new AlbumData();
				data.albumId = info.id;
				data.albumType = 5;
				if (videoFlag == 0) {//照片
					data.imageUrl = url;
					data.videoFlag = 0;
				}else if(videoFlag == 3){//视频
					data.videoUrl = url;
					data.videoTime = CallPlusManager.formatDuration(videoTime);
					data.videoFlag = 1;
				}
				data.msgId = msgId;
				data.sendOtherFlag = 0;
				data.deleteTimeFlag = 0;
				data.authorityId = unionUserId;
				data.field1 = flag;

				insertAlbumData(data, context);
			} else {
				AlbumInfo info = AlbumManager.getAlbumInfo("", authorityId, context);

				if (info == null) {
					info = new AlbumInfo();
					info.type = 5;
					info.ownerId = authorityId;
					info.userId = unionUserId;
					info.flag = flag;
					
					AlbumManager.saveAlbumInfo(info, context);
				}

				AlbumData data = new AlbumData();
				data.albumId = info.id;
				data.albumType = 5;
				if (videoFlag == 0) {//照片
					data.imageUrl = url;
					data.videoFlag = 0;
				}else if(videoFlag == 3){//视频
					data.videoUrl = url;
					data.videoTime = CallPlusManager.formatDuration(videoTime);
					data.videoFlag = 1;
				}
				data.msgId = msgId;
				data.sendOtherFlag = 0;
				data.deleteTimeFlag = 0;
				data.authorityId = unionUserId;
				data.field1 = flag;
				
				insertAlbumData(data, context);
			}
		}
	}

	/** getAlbumDataListByTypeAndAuthority with the arguments in the order these callers give them. */
	public static ArrayList<AlbumData> getAlbumDataListByAuthorityAndType(String authorityId,
			String albumType, Context context) {
		// Passes the arguments to getAlbumDataListByTypeAndAuthority unchanged, so type "2" still
		// gets the field2 filter and a null context still gives null.
		return getAlbumDataListByTypeAndAuthority(context, authorityId, albumType);
	}

	public static ArrayList<AlbumData> queryAlbums(String authorityId, String albumType,
			Context context) {
		// Same delegation as getAlbumDataListByAuthorityAndType.
		return getAlbumDataListByTypeAndAuthority(context, authorityId, albumType);
	}

	public static boolean hasDeviceImages(Context context) {
		// Same result as hasMediaStoreImages, including false when the cast or the query fails.
		return hasMediaStoreImages(context);
	}

	/** Sets the item's save flag (field2), e.g. 2 once saving it has been applied for. */
	public static boolean updateEncryptType(long msgId, Context context, int flag) {
		// getHelper is called first because updateAlbumFlagByMsgId reads the static
		// DatabaseUtil.helper without setting it up.
		DatabaseUtil.getHelper(context);
		return updateAlbumFlagByMsgId(msgId, context, flag);
	}

	/** Clears the save flag again when the message is locked anew. */
	public static boolean resetByMsgId(long msgId, Context context) {
		// Writes 0 to field2 on every row with this msgId, which drops them from the field2 > 0
		// chat lists.
		return updateEncryptType(msgId, context, 0);
	}

	/** The cloud state is cleared: no album row counts as backed up any more. */
	public static boolean clearAll(Context context) {
		// Delegates to resetBackupState, so every albumdata row gets backupState 0.
		return resetBackupState(context);
	}

	/** After an upload the album rows of the uploaded photos go (CMCoreService.deleteLocalMedia). */
	public static void deletePhotos(Context context, ArrayList<String> imageUrls) {
		// Path strings are given as callers hold them; deleteRowsByPath encodes them before
		// matching.
		deleteRowsByPath(context, "imageUrl", imageUrls);
	}

	/** After an upload the album rows of the uploaded videos go. */
	public static void deleteVideos(Context context, ArrayList<String> videoUrls) {
		deleteRowsByPath(context, "videoUrl", videoUrls);
	}

	/** Deletes the rows whose path column holds one of the paths, kept as insertAlbumData keeps them. */
	private static void deleteRowsByPath(Context context, String column, ArrayList<String> paths) {
		// Runs one delete per path, each matched against the encoded form that insertAlbumData
		// stored. An empty list deletes nothing, but the database is still released.
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		for (String path : paths) {
			db.delete("albumdata", column + " = ?", new String[] { ImagePathUtil.encodePath(path) });
		}
		DatabaseUtil.releaseResources(db, null);
	}
}
