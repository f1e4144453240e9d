package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.util.ArrayList;

import app.profile.ProfileRecord;
import app.util.Logger;

/**
 * The accounts of this device and their secrets. Each account is a ProfileRecord, one row in the
 * profilerecord table (recordId its row id; label the password's hash, payload its salt). The
 * lock settings of an account are kept in the settings (SettingDatabase) under keys ending in the
 * account's id, and read back as one array: [0] reset code, [1] lock flags, [2] security question,
 * [3] its answer, [4] dot lock value, [5] dot lock key. The device's key material is kept in the
 * settings under its own keys.
 */
public class AccountApi {

	public static final String TABLE = "profilerecord";
	private static final String TAG = "AccountApi";
	private static final String[] LOCK_FIELDS = {"resetCode", "lockFlags", "securityQuestion", "securityAnswer",
			"dotLockValue", "dotLockKey"};

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	// ---- accounts (profile records)

	private static ContentValues toValues(ProfileRecord r) {
		ContentValues v = new ContentValues();
		v.put("sortOrder", r.sortOrder);
		v.put("path", r.path);
		v.put("kind", r.kind);
		v.put("label", r.label);
		v.put("mimeType", r.mimeType);
		v.put("checksum", r.checksum);
		v.put("flags", r.flags);
		v.put("payload", r.payload);
		v.put("url", r.url);
		return v;
	}

	/** The accounts of this device. */
	public static ArrayList<ProfileRecord> loadRecords(Context context) {
		ArrayList<ProfileRecord> list = new ArrayList<ProfileRecord>();
		Cursor c = null;
		try {
			c = db(context).query(TABLE, null, null, null, null, null, "_id ASC");
			while (c.moveToNext()) {
				ProfileRecord r = new ProfileRecord();
				r.recordId = c.getInt(c.getColumnIndex("_id"));
				r.sortOrder = c.getInt(c.getColumnIndex("sortOrder"));
				r.path = c.getString(c.getColumnIndex("path"));
				r.kind = c.getInt(c.getColumnIndex("kind"));
				r.label = c.getString(c.getColumnIndex("label"));
				r.mimeType = c.getString(c.getColumnIndex("mimeType"));
				r.checksum = c.getString(c.getColumnIndex("checksum"));
				r.flags = c.getInt(c.getColumnIndex("flags"));
				r.payload = c.getBlob(c.getColumnIndex("payload"));
				r.url = c.getString(c.getColumnIndex("url"));
				list.add(r);
			}
		} catch (Exception e) {
			Logger.error(TAG, "loadRecords: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** Adds the account; sets its recordId. */
	public static boolean register(ProfileRecord record, Context context) {
		try {
			long id = db(context).insert(TABLE, null, toValues(record));
			if (id > 0) {
				record.recordId = (int) id;
				return true;
			}
		} catch (Exception e) {
			Logger.error(TAG, "register: " + e.getMessage());
		}
		return false;
	}

	/** Writes the account's row. */
	public static boolean updateProfile(ProfileRecord record, Context context) {
		try {
			return db(context).update(TABLE, toValues(record), "_id = ?",
					new String[]{String.valueOf(record.recordId)}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "updateProfile: " + e.getMessage());
			return false;
		}
	}

	/** Writes the record: an existing row is updated, a new one (no id yet) added. */
	public static boolean saveProfile(ProfileRecord record, Context context) {
		return saveRecord(record, context);
	}

	/** Writes the account's row, adding it when it is new. */
	public static boolean saveRecord(ProfileRecord record, Context context) {
		if (record.recordId > 0 && updateProfile(record, context)) {
			return true;
		}
		return register(record, context);
	}

	public static void deleteRecordById(int recordId, Context context) {
		try {
			db(context).delete(TABLE, "_id = ?", new String[]{String.valueOf(recordId)});
		} catch (Exception e) {
			Logger.error(TAG, "deleteRecordById: " + e.getMessage());
		}
	}

	/** Replaces the password of the account whose password hash is oldLabel. */
	public static boolean updatePassword(String oldLabel, String newLabel, byte[] payload, Context context) {
		ContentValues v = new ContentValues();
		v.put("label", newLabel);
		v.put("payload", payload);
		try {
			return db(context).update(TABLE, v, "label = ?", new String[]{oldLabel}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "updatePassword: " + e.getMessage());
			return false;
		}
	}

	/** How many accounts this device has. */
	public static int getAccountCount(Context context) {
		Cursor c = null;
		try {
			c = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			Logger.error(TAG, "getAccountCount: " + e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static int getUserCount(Context context) {
		return getAccountCount(context);
	}

	/** 0 while no account was set up on this device. */
	public static int getAccountState(Context context) {
		return getAccountCount(context);
	}

	/** How many accounts (each with its private data) this device holds. */
	public static int countPrivateData(Context context) {
		return getAccountCount(context);
	}

	public static int getAdTimes(Context context) {
		return SettingPrefs.getMatchFriendAdTimes(context);
	}

	public static int countRssFeeds(Context context) {
		return RssSourceManager.count(context);
	}

	// ---- the bound email

	/** The main key packet encrypted with the super password (Base64), as getEncryptedMainKey. */
	public static String getAccountEmail(Context context) {
		return getEncryptedMainKey(context);
	}

	/** An email is bound to the account, so the password can be recovered. */
	public static boolean isRecoveryEnabled(Context context) {
		String email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, context);
		return email != null && email.length() > 0;
	}

	// ---- lock settings per account

	private static String key(String field, long userId) {
		return field + "_" + userId;
	}

	private static void put(long userId, Context context, String field, String value) {
		SettingDatabase.saveSetting(key(field, userId), value, context);
	}

	private static String get(long userId, Context context, String field) {
		return SettingDatabase.getSetting(key(field, userId), context);
	}

	/** The account's lock settings (see the class comment for the indexes). */
	public static String[] getAccountInfo(int userId, Context context) {
		String[] info = new String[LOCK_FIELDS.length];
		for (int i = 0; i < info.length; i++) {
			info[i] = get(userId, context, LOCK_FIELDS[i]);
		}
		return info;
	}

	public static String[] getAccountInfo(String userId, Context context) {
		try {
			return getAccountInfo(Integer.parseInt(userId), context);
		} catch (NumberFormatException e) {
			return new String[LOCK_FIELDS.length];
		}
	}

	public static String[] getAccountFields(int userId, Context context) {
		return getAccountInfo(userId, context);
	}

	public static String[] getDotLockInfo(int userId, Context context) {
		return getAccountInfo(userId, context);
	}

	public static String[] getDotLockSettings(int userId, Context context) {
		return getAccountInfo(userId, context);
	}

	public static String[] getLockInfo(int userId, Context context) {
		return getAccountInfo(userId, context);
	}

	public static String[] getPinInfo(int userId, Context context) {
		return getAccountInfo(userId, context);
	}

	public static void saveResetCode(int userId, Context context, String code) {
		put(userId, context, LOCK_FIELDS[0], code);
	}

	public static void saveLockFlags(int userId, Context context, String flags) {
		put(userId, context, LOCK_FIELDS[1], flags);
	}

	public static void saveSecurityQuestion(int userId, Context context, String questionIndex, String answer) {
		put(userId, context, LOCK_FIELDS[2], questionIndex);
		put(userId, context, LOCK_FIELDS[3], answer);
	}

	public static void saveDotLockValue(int userId, Context context, String value) {
		put(userId, context, LOCK_FIELDS[4], value);
	}

	public static void saveNewLockValue(int userId, Context context, String value) {
		saveDotLockValue(userId, context, value);
	}

	public static void saveDotLockKey(int userId, Context context, String key) {
		put(userId, context, LOCK_FIELDS[5], key);
	}

	/** Removes the account's dot lock (value and key). */
	public static void clearDotLock(int userId, Context context) {
		put(userId, context, LOCK_FIELDS[4], "");
		put(userId, context, LOCK_FIELDS[5], "");
	}

	public static void clearDotLockValue(String userId, Context context) {
		try {
			put(Integer.parseInt(userId), context, LOCK_FIELDS[4], "");
		} catch (NumberFormatException e) {
			Logger.error(TAG, "clearDotLockValue: " + userId);
		}
	}

	/** Removes all lock settings of the account. */
	public static void clearLockInfo(int userId, Context context) {
		for (String field : LOCK_FIELDS) {
			put(userId, context, field, "");
		}
	}

	// ---- passwords and secrets per account

	public static String getProtectedPassword(int userId, Context context) {
		return get(userId, context, "protectedPassword");
	}

	public static void saveProtectedPassword(long userId, Context context, String password) {
		put(userId, context, "protectedPassword", password);
	}

	public static void storeProtectedPassword(long userId, Context context, String password) {
		saveProtectedPassword(userId, context, password);
	}

	public static void saveEncryptedPassword(int recordId, Context context, String password) {
		put(recordId, context, "encryptedPassword", password);
	}

	public static void saveProfileSecret(int recordId, Context context, String secret) {
		put(recordId, context, "profileSecret", secret);
	}

	public static void storeCredential(int recordId, Context context, String credential) {
		put(recordId, context, "credential", credential);
	}

	public static void sendSuperPassword(long userId, Context context, String superPassword) {
		put(userId, context, "superPassword", superPassword);
	}

	// ---- the device's key material

	public static String getKey(Context context) {
		return SettingDatabase.getSetting("accountKey", context);
	}

	/**
	 * Keeps the key received for the account (Base64); userId is the label of a new main password
	 * and key its payload (the main key under it), which the main account's record takes.
	 */
	public static void saveKey(Context context, String userId, byte[] key) {
		SettingDatabase.saveSetting("accountKeyUser", userId, context);
		SettingDatabase.saveSetting("accountKey", key == null ? "" : Base64.encodeToString(key, Base64.NO_WRAP),
				context);
		for (ProfileRecord record : loadRecords(context)) {
			if (record.kind == 1 && key != null) {
				record.label = userId;
				record.payload = key;
				updateProfile(record, context);
			}
		}
	}

	public static void saveHash(Context context, String hash) {
		SettingDatabase.saveSetting("accountHash", hash, context);
	}

	/** The main key under the super password, as getEncryptedMainKey. */
	public static String getStoredPassword(Context context) {
		return getEncryptedMainKey(context);
	}

	public static void storePassword(Context context, String password) {
		saveEncryptedMainKey(context, password);
	}

	public static String getEncryptedMainKey(Context context) {
		return SettingDatabase.getSetting("encryptedMainKey", context);
	}

	public static void saveEncryptedMainKey(Context context, String key) {
		SettingDatabase.saveSetting("encryptedMainKey", key, context);
	}

	/** The main key under the super password, as getEncryptedMainKey (a super password change re-encrypts it). */
	public static String getSecureKey(Context context) {
		return getEncryptedMainKey(context);
	}

	public static void saveSecureKey(Context context, String key) {
		saveEncryptedMainKey(context, key);
	}

	/** The main key under the super password, as getEncryptedMainKey (a super password change re-encrypts it). */
	public static String loadSecret(Context context) {
		return getEncryptedMainKey(context);
	}

	public static void storeSecret(Context context, String secret) {
		saveEncryptedMainKey(context, secret);
	}
}
