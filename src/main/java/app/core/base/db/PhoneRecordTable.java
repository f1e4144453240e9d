package app.core.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.core.AppState;
import app.telvivex.db.DatabaseUtil;
import app.telvivex.record.PhoneRecord;

/**
 * The numbers on a private number's lists ("phonerecord" table, one row per listed number of an
 * owner number and list type), for the signed-in account.
 */
public class PhoneRecordTable {

	public static final String TABLE = "phonerecord";

	public static final String CREATE = "CREATE TABLE IF NOT EXISTS phonerecord ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER, localId INTEGER, name TEXT, "
			+ "ownerNumber TEXT, countryCode TEXT, fullNumber TEXT, type INTEGER, status INTEGER)";

	/** The numbers of this list type for the owner number, pending removals included. */
	public static ArrayList<PhoneRecord> queryRecords(int type, String ownerNumber) {
		ArrayList<PhoneRecord> records = new ArrayList<PhoneRecord>();
		SQLiteDatabase db = DatabaseUtil.initDatabase().getWritableDatabase();
		db.execSQL(CREATE);
		Cursor c = null;
		try {
			c = db.query(TABLE, null, "authorityId = ? and ownerNumber = ? and type = ?",
					new String[]{String.valueOf(AppState.getInstance().getUserId()), ownerNumber, String.valueOf(type)},
					null, null, "id");
			while (c.moveToNext()) {
				PhoneRecord r = new PhoneRecord();
				r.id = c.getLong(c.getColumnIndex("id"));
				r.localId = c.getLong(c.getColumnIndex("localId"));
				r.name = c.getString(c.getColumnIndex("name"));
				r.ownerNumber = c.getString(c.getColumnIndex("ownerNumber"));
				r.countryCode = c.getString(c.getColumnIndex("countryCode"));
				r.fullNumber = c.getString(c.getColumnIndex("fullNumber"));
				r.type = c.getInt(c.getColumnIndex("type"));
				r.status = c.getInt(c.getColumnIndex("status"));
				records.add(r);
			}
		} finally {
			DatabaseUtil.close(db, c);
		}
		return records;
	}

	/** The numbers shown in the list: those not waiting to be removed (status 2). */
	public static ArrayList<PhoneRecord> queryRecordsByType(int type, String ownerNumber) {
		ArrayList<PhoneRecord> shown = new ArrayList<PhoneRecord>();
		for (PhoneRecord r : queryRecords(type, ownerNumber)) {
			if (r.status != 2) {
				shown.add(r);
			}
		}
		return shown;
	}
}
