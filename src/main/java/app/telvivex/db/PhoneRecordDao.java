package app.telvivex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.core.AppState;
import app.core.base.db.PhoneRecordTable;
import app.telvivex.record.PhoneRecord;
import app.util.Logger;

/**
 * The numbers on the private numbers' lists (type 2 blocked, 1 allowed), in the phonerecord
 * table PhoneRecordTable defines, for the signed-in account.
 */
public class PhoneRecordDao {

	private static final String TAG = "PhoneRecordDao";

	private static SQLiteDatabase db() {
		SQLiteDatabase db = DatabaseUtil.getHelper(null).getWritableDatabase();
		db.execSQL(PhoneRecordTable.CREATE);
		return db;
	}

	private static String account() {
		return String.valueOf(AppState.getInstance().getUserId());
	}

	/** The records of the list type for the owner number. */
	public static ArrayList<PhoneRecord> getRecords(int type, String ownerNumber) {
		return PhoneRecordTable.queryRecords(type, ownerNumber);
	}

	/** The record of the list type for the number, or null. */
	public static PhoneRecord getRecord(int type, String number, String countryCode) {
		Cursor c = null;
		try {
			c = db().query(PhoneRecordTable.TABLE, null,
					"authorityId = ? AND type = ? AND fullNumber = ? AND (countryCode = ? OR countryCode IS NULL)",
					new String[]{account(), String.valueOf(type), number, countryCode == null ? "" : countryCode},
					null, null, "id", "1");
			if (!c.moveToFirst()) {
				return null;
			}
			PhoneRecord r = new PhoneRecord();
			r.id = c.getLong(c.getColumnIndex("id"));
			r.localId = c.getLong(c.getColumnIndex("localId"));
			r.name = c.getString(c.getColumnIndex("name"));
			r.ownerNumber = c.getString(c.getColumnIndex("ownerNumber"));
			r.countryCode = c.getString(c.getColumnIndex("countryCode"));
			r.fullNumber = c.getString(c.getColumnIndex("fullNumber"));
			r.type = c.getInt(c.getColumnIndex("type"));
			r.status = c.getInt(c.getColumnIndex("status"));
			return r;
		} catch (Exception e) {
			Logger.error(TAG, "getRecord: " + e.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Stores the record for the account; sets its id. */
	public static long insertRecord(PhoneRecord record) {
		ContentValues v = new ContentValues();
		v.put("authorityId", account());
		v.put("localId", record.localId);
		v.put("name", record.name);
		v.put("ownerNumber", record.ownerNumber);
		v.put("countryCode", record.countryCode);
		v.put("fullNumber", record.fullNumber);
		v.put("type", record.type);
		v.put("status", record.status);
		try {
			record.id = db().insert(PhoneRecordTable.TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "insertRecord: " + e.getMessage());
		}
		return record.id;
	}

	public static boolean deleteRecord(long id) {
		try {
			return db().delete(PhoneRecordTable.TABLE, "id = ?", new String[]{String.valueOf(id)}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "deleteRecord: " + e.getMessage());
			return false;
		}
	}
}
