/*
 * Keeps one chat personalisation row per authorityId in the "chatpersonalset" table, holding a
 * background image path, a background id and a font size. Most methods call
 * DatabaseUtil.getHelper, open a writable database and pass it to DatabaseUtil.release when done.
 * A background path beginning with "R.drawable" is stored as it is. Other paths go through
 * ImagePathUtil.toStoredPath when saved and fromStoredPath when loaded. loadChatSetting packs a
 * row into a RangeRecord, and getChatSetting turns that record into a ChatSetting.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.countrycode.RangeRecord;
import app.core.im.model.setting.ChatSetting;
import app.util.ImagePathUtil;

public class ChatSettingDao {

	/**
	 * Inserts a row with the bundled default background and font size 0, and returns true whatever
	 * insert reports.
	 */
	public static boolean insertDefaultSetting(Context context, int authorityId) {
		// getHelper is called so that the static DatabaseUtil.helper is set before the next line
		// reads it.
		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("bgimagePath", "R.drawable.chat_background_01");
		values.put("authorityId", authorityId);
		values.put("fontsize", 0);
		dbwrite.insert("chatpersonalset", null, values);

		DatabaseUtil.release(dbwrite, null);

		return true;
	}

	/**
	 * Maps the row onto the record as kind = _id, from = authorityId, to = bgimageid, text =
	 * bgimagePath and count = fontsize. Returns null only when context is null.
	 */
	public static RangeRecord loadChatSetting(Context context, int authorityId) {
		if (context == null) {
			return null;
		}

		RangeRecord curRecord = new RangeRecord();

		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		Cursor cursor = dbwrite.query("chatpersonalset", null,
				"authorityId" + "  = ? ",
				new String[] { String.valueOf(authorityId) }, null, null, null);

		// When no row exists, a default row is inserted and returned as the next call reads it;
		// fontsize is not set here.
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("bgimagePath", "R.drawable.chat_background_01");
			values.put("authorityId", authorityId);
			// kind takes the new row id from insert, which SQLiteDatabase reports as -1 if the
			// insert fails.
			curRecord.kind = (int) dbwrite.insert("chatpersonalset", null, values);
			curRecord.from = authorityId;
			curRecord.text = "R.drawable.chat_background_01";
		} else if (cursor.moveToFirst()) {
			curRecord.kind=cursor.getInt(cursor.getColumnIndex("_id"));
			curRecord.from = cursor.getInt(cursor
					.getColumnIndex("authorityId"));
			curRecord.to = cursor.getInt(cursor
					.getColumnIndex("bgimageid"));
			String str = cursor.getString(cursor
					.getColumnIndex("bgimagePath"));
			// For example, a stored "R.drawable.chat_background_01" comes back unchanged, any
			// other non-null path is converted by ImagePathUtil.fromStoredPath, and null stays
			// null.
			if (str != null && !str.startsWith("R.drawable")) {
				curRecord.text = ImagePathUtil
						.fromStoredPath(str);
			} else {
				curRecord.text = str;
			}

			curRecord.count = cursor.getInt(cursor
					.getColumnIndex("fontsize"));
		}

		DatabaseUtil.release(dbwrite, cursor);

		return curRecord;
	}

	/**
	 * Restores the default background and font size 0 through an update only, so it changes
	 * nothing when no row exists for authId, and it leaves bgimageid as it was.
	 */
	public static boolean resetBackground(Context context, int authId) {
		if (context == null)
			return false;

		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("bgimagePath", "R.drawable.chat_background_01");
		values.put("fontsize", 0);

		dbwrite.update(
				"chatpersonalset",
				values,
				new StringBuffer().append("authorityId")
						.append("  = ?").toString(),
				new String[] { String.valueOf(authId) });

		DatabaseUtil.release(dbwrite, null);
		return true;
	}

	/**
	 * 保存聊天背景设置
	 */
	public static boolean saveChatSetting(RangeRecord info, Context context) {
		if (info == null || context == null) {
			return false;
		}

		ContentValues values = new ContentValues();

		// Resource names are kept as they are so that loadChatSetting's prefix test can tell them
		// from file paths. Any other text, null included, is passed to toStoredPath.
		if (info.text != null && info.text.startsWith("R.drawable")) {
			values.put("bgimagePath", info.text);
		} else {
			values.put("bgimagePath", ImagePathUtil.toStoredPath(info.text));
		}

		// bgimageid is set to 0 on every save, and the row is found by info.from, so info must
		// carry the authorityId in from, as loadChatSetting fills it.
		values.put("bgimageid", 0);

		StringBuffer sb = new StringBuffer();
		sb.append("authorityId");
		sb.append("  = ?");

		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();
		dbwrite.update("chatpersonalset", values, sb.toString(),
				new String[] { String.valueOf(info.from) });

		DatabaseUtil.release(dbwrite, null);
		return true;
	}

	public static void deleteChatSetting(Context context, int authId) {
		SQLiteDatabase dbwrite = DatabaseUtil.getHelper(context)
				.getWritableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append("authorityId");
		sb.append("  = ? ");

		dbwrite.delete("chatpersonalset", sb.toString(),
				new String[] { String.valueOf(authId) });

		DatabaseUtil.release(dbwrite, null);
	}

	/**
	 * Changes only fontsize, and returns true whenever context is non-null, whether or not a row
	 * matched.
	 */
	public static boolean updateFontSize(Context context, int authId,
			int fontSize) {

		if (context == null) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("fontsize", fontSize);

		StringBuffer sb = new StringBuffer();
		sb.append("authorityId");
		sb.append("  = ?");

		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();
		dbwrite.update("chatpersonalset", values, sb.toString(),
				new String[] { String.valueOf(authId) });

		return true;
	}

	public static ChatSetting getChatSetting(Context context, int authorityId) {
		// Passes on whatever loadChatSetting returns, including null when context is null, for
		// ChatSetting.from to convert.
		return ChatSetting.from(loadChatSetting(context, authorityId));
	}

	/** Back to the default background and font size. */
	public static boolean resetChatSetting(Context context, int authorityId) {
		// Deleting first clears all rows for this authority, so the insert that follows leaves a
		// single default row rather than adding another.
		deleteChatSetting(context, authorityId);
		return insertDefaultSetting(context, authorityId);
	}
}
