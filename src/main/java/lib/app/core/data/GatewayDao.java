package lib.app.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import app.telvivex.db.DatabaseUtil;
import app.util.Logger;

import sms.model.BriveToGateway;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;

/**
 * The SMS gateways the server gives the private numbers, one row each in the gateway table
 * (schema in app.aeskey.db.Schema), keyed by the private number and, when the gateway is for one
 * of the user's own numbers, that number too.
 */
public class GatewayDao {

	public static final String TABLE = "gateway";
	private static final String TAG = "GatewayDao";

	static SQLiteDatabase db() {
		return DatabaseUtil.getHelper(null).getWritableDatabase();
	}

	/** The gateway stored for the numbers equals the given one. */
	public static boolean matchGateway(BriveToGateway gateway, String privateNumber, String myNumber) {
		return match(gateway, "privateNumber = ? AND myNumber = ?", privateNumber, myNumber == null ? "" : myNumber);
	}

	public static boolean matchGatewayByPhone(BriveToGateway gateway, String privateNumber) {
		return match(gateway, "privateNumber = ? AND myNumber = ''", privateNumber);
	}

	private static boolean match(BriveToGateway gateway, String where, String... args) {
		Cursor c = null;
		try {
			c = db().query(TABLE, null, where, args, null, null, null);
			if (!c.moveToFirst()) {
				return false;
			}
			return same(gateway.primaryGateway, c.getString(c.getColumnIndex("primaryGateway")))
					&& same(gateway.primaryPids, c.getString(c.getColumnIndex("primaryPids")))
					&& same(gateway.backupGateway, c.getString(c.getColumnIndex("backupGateway")))
					&& same(gateway.backupPids, c.getString(c.getColumnIndex("backupPids")));
		} catch (Exception e) {
			Logger.error(TAG, "match: " + e.getMessage());
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static boolean same(Object a, String b) {
		String s = a == null ? null : String.valueOf(a);
		return s == null ? b == null : s.equals(b);
	}

	/** Stores the gateway for the numbers, replacing the one there. */
	public static boolean saveGateway(BriveToGateway gateway, boolean valid, String privateNumber, String myNumber) {
		ContentValues v = new ContentValues();
		v.put("privateNumber", privateNumber);
		v.put("myNumber", myNumber == null ? "" : myNumber);
		v.put("primaryGateway", str(gateway.primaryGateway));
		v.put("primaryPids", str(gateway.primaryPids));
		v.put("backupGateway", str(gateway.backupGateway));
		v.put("backupPids", str(gateway.backupPids));
		v.put("valid", valid ? 1 : 0);
		try {
			SQLiteDatabase db = db();
			db.delete(TABLE, "privateNumber = ? AND myNumber = ?", new String[]{privateNumber, v.getAsString("myNumber")});
			return db.insert(TABLE, null, v) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "saveGateway: " + e.getMessage());
			return false;
		}
	}

	public static boolean saveGatewayByPhone(BriveToGateway gateway, boolean valid, String privateNumber) {
		return saveGateway(gateway, valid, privateNumber, "");
	}

	private static String str(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/** The account's numbers are now these: the gateways of the other numbers go. */
	public static void cachePhoneList(Vector<PrivatePhoneItemOfMine> phones) {
		Set<String> numbers = new HashSet<String>();
		for (PrivatePhoneItemOfMine phone : phones) {
			if (phone.phoneNumber != null) {
				numbers.add(phone.phoneNumber.replace("|", ""));
			}
		}
		Cursor c = null;
		try {
			c = db().query(TABLE, new String[]{"_id", "privateNumber"}, null, null, null, null, null);
			while (c.moveToNext()) {
				if (!numbers.contains(c.getString(1))) {
					db().delete(TABLE, "_id = ?", new String[]{String.valueOf(c.getLong(0))});
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "cachePhoneList: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
