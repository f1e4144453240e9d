package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.countrycode.UploadRequest;
import app.util.Logger;

/**
 * The photos the app keeps itself (friends', members' and private contacts' pictures), one row
 * each in the contactphoto table (schema in app.aeskey.db.Schema): id, the user it shows (kId),
 * the account (authorityId) whose id the picture (data) is encrypted with.
 */
public class ContactUtils {

	public static final String TABLE = "contactphoto";
	private static final String TAG = "ContactUtils";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	/** A cursor on the photo rows; the caller closes it. */
	public static Cursor queryContacts(String[] columns, String selection, String[] args, Context context) {
		try {
			return db(context).query(TABLE, columns, selection, args, null, null, null);
		} catch (Exception e) {
			Logger.error(TAG, "queryContacts: " + e.getMessage());
			return null;
		}
	}

	public static Cursor query(String[] columns, String selection, String[] args, Context context) {
		return queryContacts(columns, selection, args, context);
	}

	/** Stores a picture for the user, encrypted for the signed-in account; returns its id. */
	public static long savePhoto(long kId, byte[] photo, Context context) {
		int authority = AppState.getInstance().getUserId();
		ContentValues v = new ContentValues();
		v.put("kId", kId);
		v.put("authorityId", authority);
		v.put("data", new LocalCrypto().encryptBytesWithId(photo, authority));
		try {
			return db(context).insert(TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "savePhoto: " + e.getMessage());
			return -1;
		}
	}

	/** Keeps the avatar of the request for the member; returns the picture's id. */
	public static int sendUploadRequest(UploadRequest request, Context context) {
		deleteByUser(request.circleId, context);
		long id = savePhoto(request.circleId, request.data, context);
		return id > 0 ? (int) id : 0;
	}

	private static void deleteByUser(long kId, Context context) {
		try {
			db(context).delete(TABLE, "kId = ?", new String[]{String.valueOf(kId)});
		} catch (Exception e) {
			Logger.error(TAG, "deleteByUser: " + e.getMessage());
		}
	}

	public static void deleteAvatarRecord(int id, Context context) {
		try {
			db(context).delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			Logger.error(TAG, "deleteAvatarRecord: " + e.getMessage());
		}
	}

	/** The id of the user's picture, 0 when there is none. */
	public static int getState(long kId, Context context) {
		Cursor c = queryContacts(new String[]{"id"}, "kId = ?", new String[]{String.valueOf(kId)}, context);
		try {
			return c != null && c.moveToLast() ? c.getInt(0) : 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static int getContactState(long kId, Context context) {
		return getState(kId, context);
	}

	/** The member's flag in the circle follows the picture kept for it. */
	public static void refreshContact(long kId, Context context) {
		CircleMemberDao.updateMemberFlag(getState(kId, context), kId, context);
	}

	/** The user's picture, decrypted, or null. */
	public static byte[] getAvatarBytes(long kId, Context context) {
		return read("kId = ?", String.valueOf(kId), context);
	}

	/** The picture with this id, decrypted, or null. */
	public static byte[] getPhotoBytes(Long id, Context context) {
		return id == null ? null : read("id = ?", String.valueOf(id), context);
	}

	private static byte[] read(String where, String arg, Context context) {
		Cursor c = queryContacts(new String[]{"data", "authorityId"}, where, new String[]{arg}, context);
		try {
			if (c != null && c.moveToLast()) {
				byte[] data = c.getBlob(0);
				return data == null ? null : new LocalCrypto().decryptBytesWithId(data, c.getInt(1));
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
