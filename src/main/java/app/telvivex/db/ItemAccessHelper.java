package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.countrycode.PhoneRecord;
import app.util.Logger;

/**
 * The notes of the vault's notepad, one row each in the note table (schema in
 * app.aeskey.db.Schema), carried in PhoneRecord fields as the note screens fill them: type the
 * note's id, countryCode its title, areaCode its text, phoneNumber its time, payType the
 * account, extra the note's file. The title and the text are stored encrypted with the account's id.
 */
public class ItemAccessHelper {

	public static final String TABLE = "note";
	/** How many notes an account without premium may keep, as the other free vault items (B5). */
	public static final int FREE_NOTES = 5;
	private static final String TAG = "ItemAccessHelper";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static ArrayList<PhoneRecord> query(Context context, String where, String... args) {
		ArrayList<PhoneRecord> list = new ArrayList<PhoneRecord>();
		Cursor c = null;
		LocalCrypto crypto = new LocalCrypto();
		try {
			c = db(context).query(TABLE, null, where, args, null, null, "_id DESC");
			while (c.moveToNext()) {
				PhoneRecord r = new PhoneRecord();
				r.type = c.getInt(c.getColumnIndex("_id"));
				r.payType = c.getInt(c.getColumnIndex("userId"));
				r.countryCode = crypto.decryptTextWithId(c.getString(c.getColumnIndex("title")), r.payType);
				r.areaCode = crypto.decryptTextWithId(c.getString(c.getColumnIndex("content")), r.payType);
				r.phoneNumber = c.getString(c.getColumnIndex("time"));
				r.extra = c.getString(c.getColumnIndex("path"));
				list.add(r);
			}
		} catch (Exception e) {
			Logger.error(TAG, "query: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private static ContentValues values(PhoneRecord r) {
		ContentValues v = new ContentValues();
		int userId = r.payType != 0 ? r.payType : AppState.getInstance().getUserId();
		LocalCrypto crypto = new LocalCrypto();
		v.put("title", crypto.encryptTextWithId(r.countryCode, userId));
		v.put("content", crypto.encryptTextWithId(r.areaCode, userId));
		v.put("time", r.phoneNumber);
		v.put("userId", userId);
		v.put("path", r.extra);
		return v;
	}

	/** The signed-in account's notes, newest first. */
	public static List<PhoneRecord> getNotes(Context context) {
		return query(context, "userId = ?", String.valueOf(AppState.getInstance().getUserId()));
	}

	public static List<PhoneRecord> queryPhoneRecords(Context context) {
		return getNotes(context);
	}

	public static int countPhoneRecords(Context context) {
		return getNotes(context).size();
	}

	public static PhoneRecord getNoteById(int id, Context context) {
		List<PhoneRecord> list = query(context, "_id = ?", String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	/** Stores a new note; sets its id (type). */
	public static long insertNote(PhoneRecord note, Context context) {
		try {
			long id = db(context).insert(TABLE, null, values(note));
			if (id > 0) {
				note.type = (int) id;
			}
			return id;
		} catch (Exception e) {
			Logger.error(TAG, "insertNote: " + e.getMessage());
			return -1;
		}
	}

	public static long insertRecord(PhoneRecord note, Context context) {
		return insertNote(note, context);
	}

	public static boolean updateNote(PhoneRecord note, Context context) {
		try {
			return db(context).update(TABLE, values(note), "_id = ?", new String[]{String.valueOf(note.type)}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "updateNote: " + e.getMessage());
			return false;
		}
	}

	public static boolean deleteNote(int id, Context context) {
		try {
			return db(context).delete(TABLE, "_id = ?", new String[]{String.valueOf(id)}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "deleteNote: " + e.getMessage());
			return false;
		}
	}

	public static boolean deletePhoneRecord(int id, Context context) {
		return deleteNote(id, context);
	}

	/** The notepad's delete question answered OK (NoteLoadClickListener): the note goes. */
	public static void refreshNotes(int id, Context context) {
		deleteNote(id, context);
	}

	/** An account without premium may add a note while it has fewer than FREE_NOTES. */
	public static boolean canAddNote(Context context, int userId) {
		return query(context, "userId = ?", String.valueOf(userId)).size() < FREE_NOTES;
	}

	public static boolean canAccess(Context context, int userId) {
		return canAddNote(context, userId);
	}
}
