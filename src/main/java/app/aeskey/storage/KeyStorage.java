package app.aeskey.storage;

import android.content.Context;
import android.database.Cursor;

import app.crypto.StoredKey;
import app.telvivex.db.KeyDiagnostics;
import app.util.Logger;

/** The account's RSA keys (KeyDiagnostics' table) restored for a phone number. */
public class KeyStorage {

	private static final String TAG = "KeyStorage";

	public static int count(String name, Context context, String phone) {
		Cursor c = null;
		try {
			c = KeyDiagnostics.open(context).rawQuery("SELECT COUNT(*) FROM " + KeyDiagnostics.TABLE
					+ " WHERE name = ? AND phone = ?", new String[]{name, phone});
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			Logger.error(TAG, "count: " + e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static void delete(String name, Context context, String phone) {
		try {
			KeyDiagnostics.open(context).delete(KeyDiagnostics.TABLE, "name = ? AND phone = ?",
					new String[]{name, phone});
		} catch (Exception e) {
			Logger.error(TAG, "delete: " + e.getMessage());
		}
	}

	public static boolean save(String name, StoredKey key, Context context, String phone) {
		return KeyDiagnostics.insert(name, phone, key.encryptedKey, key.keyVersion, context);
	}
}
