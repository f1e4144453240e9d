package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.countrycode.Country;
import app.profile.UserProfile;
import app.util.Logger;

/**
 * The profile of this device's account, one row in the userprofile table (schema in
 * app.aeskey.db.Schema), keyed by userId.
 */
public class UserProfileDao {

	public static final String TABLE = "userprofile";
	private static final String TAG = "UserProfileDao";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static ContentValues toValues(UserProfile p, long userId) {
		ContentValues v = new ContentValues();
		v.put("userId", userId);
		v.put("publicUserId", p.publicUserId);
		v.put("photoPath", p.photoPath);
		v.put("fullName", p.fullName);
		v.put("gender", p.gender);
		v.put("birthday", p.birthday);
		v.put("phone", p.phone);
		v.put("email", p.email);
		if (p.addressLocale != null) {
			v.put("countryId", p.addressLocale.id);
			v.put("countryName", p.addressLocale.englishName);
			v.put("countryDomain", p.addressLocale.domainName);
			v.put("countryPhoneCode", p.addressLocale.phoneCode);
		}
		v.put("addressCity", p.addressCity);
		v.put("addressState", p.addressState);
		v.put("company", p.company);
		v.put("aboutMe", p.aboutMe);
		v.put("hidden", p.hidden ? 1 : 0);
		v.put("profileVersionCode", p.profileVersionCode);
		v.put("flags", p.flags);
		return v;
	}

	/** The stored profile, or null. */
	public static UserProfile load(Context context) {
		Cursor c = null;
		try {
			c = db(context).query(TABLE, null, null, null, null, null, "_id DESC", "1");
			if (!c.moveToFirst()) {
				return null;
			}
			UserProfile p = new UserProfile();
			p.userId = c.getLong(c.getColumnIndex("userId"));
			p.publicUserId = c.getLong(c.getColumnIndex("publicUserId"));
			p.accountId = p.publicUserId;
			p.photoPath = c.getString(c.getColumnIndex("photoPath"));
			p.fullName = c.getString(c.getColumnIndex("fullName"));
			p.gender = c.getString(c.getColumnIndex("gender"));
			p.birthday = c.getString(c.getColumnIndex("birthday"));
			p.phone = c.getString(c.getColumnIndex("phone"));
			p.email = c.getString(c.getColumnIndex("email"));
			if (!c.isNull(c.getColumnIndex("countryId"))) {
				Country country = new Country();
				country.id = c.getInt(c.getColumnIndex("countryId"));
				country.englishName = c.getString(c.getColumnIndex("countryName"));
				country.domainName = c.getString(c.getColumnIndex("countryDomain"));
				country.phoneCode = c.getString(c.getColumnIndex("countryPhoneCode"));
				p.addressLocale = country;
			}
			p.addressCity = c.getString(c.getColumnIndex("addressCity"));
			p.addressState = c.getString(c.getColumnIndex("addressState"));
			p.company = c.getString(c.getColumnIndex("company"));
			p.aboutMe = c.getString(c.getColumnIndex("aboutMe"));
			p.hidden = c.getInt(c.getColumnIndex("hidden")) == 1;
			p.profileVersionCode = c.getInt(c.getColumnIndex("profileVersionCode"));
			p.flags = c.getInt(c.getColumnIndex("flags"));
			return p;
		} catch (Exception e) {
			Logger.error(TAG, "load: " + e.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static int count(Context context) {
		Cursor c = null;
		try {
			c = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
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

	public static boolean isStored(UserProfile profile, Context context) {
		Cursor c = null;
		try {
			c = db(context).query(TABLE, new String[]{"_id"}, "userId = ?",
					new String[]{String.valueOf(profile.userId)}, null, null, null);
			return c.moveToFirst();
		} catch (Exception e) {
			Logger.error(TAG, "isStored: " + e.getMessage());
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static long insert(UserProfile profile, Context context) {
		try {
			return db(context).insert(TABLE, null, toValues(profile, profile.userId));
		} catch (Exception e) {
			Logger.error(TAG, "insert: " + e.getMessage());
			return -1;
		}
	}

	public static int update(UserProfile profile, Context context) {
		try {
			return db(context).update(TABLE, toValues(profile, profile.userId), "userId = ?",
					new String[]{String.valueOf(profile.userId)});
		} catch (Exception e) {
			Logger.error(TAG, "update: " + e.getMessage());
			return 0;
		}
	}

	/** Updates the profile's row, or adds it. */
	public static void save(UserProfile profile, Context context) {
		if (update(profile, context) == 0) {
			insert(profile, context);
		}
	}

	/** Stores the profile as the one of the given user id, replacing that user's row. */
	public static boolean saveForUser(UserProfile profile, Context context, long userId) {
		try {
			SQLiteDatabase db = db(context);
			db.delete(TABLE, "userId = ?", new String[]{String.valueOf(userId)});
			return db.insert(TABLE, null, toValues(profile, userId)) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "saveForUser: " + e.getMessage());
			return false;
		}
	}

	public static void updatePhotoPath(String path, Context context) {
		ContentValues v = new ContentValues();
		v.put("photoPath", path);
		try {
			db(context).update(TABLE, v, null, null);
		} catch (Exception e) {
			Logger.error(TAG, "updatePhotoPath: " + e.getMessage());
		}
	}

	/** The public (displayed) id of the stored account, as text, or null. */
	public static String getKexinId(Context context) {
		UserProfile profile = load(context);
		return profile == null ? null : String.valueOf(profile.publicUserId);
	}

	public static void clearAll(Context context) {
		try {
			db(context).delete(TABLE, null, null);
		} catch (Exception e) {
			Logger.error(TAG, "clearAll: " + e.getMessage());
		}
	}
}
