package app.aeskey;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.aeskey.database.DatabaseManager;
import app.core.callback.KeyShare;
import app.util.Logger;

/**
 * Keeps the key shares of a restored account with the device id in the keyshare table of the
 * cloud backup database (the core has no call that takes them); returns how many were kept.
 */
public class KeyUploader {

	public static int upload(List<KeyShare> shares, Object listener, String deviceId) {
		DatabaseManager.init();
		SQLiteDatabase db = DatabaseManager.dbHelper.getWritableDatabase();
		int count = 0;
		for (KeyShare share : shares) {
			ContentValues v = new ContentValues();
			v.put("ownerId", share.ownerId);
			v.put("peerId", share.peerId);
			v.put("encryptedKey", share.encryptedKey);
			v.put("deviceId", deviceId);
			v.put("time", System.currentTimeMillis());
			try {
				if (db.insert("keyshare", null, v) > 0) {
					count++;
				}
			} catch (Exception e) {
				Logger.error("KeyUploader", "upload: " + e.getMessage());
			}
		}
		return count;
	}
}
