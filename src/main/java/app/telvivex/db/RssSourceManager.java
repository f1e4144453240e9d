package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.rss.model.RssSource;
import app.util.Logger;

/**
 * The news feeds the user follows, one row each in the rsssource table (schema in
 * app.aeskey.db.Schema), keyed by url; used is "1" for a feed shown in the news.
 */
public class RssSourceManager {

	public static final String TABLE = "rsssource";
	private static final String TAG = "RssSourceManager";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	/** Adds the feed (replacing one with its url), in use. */
	public static boolean addSource(RssSource source, Context context) {
		source.used = "1";
		ContentValues v = new ContentValues();
		v.put("name", source.name);
		v.put("url", source.url);
		v.put("systemProvide", source.systemProvide);
		v.put("used", source.used);
		v.put("countryCode", source.countryCode);
		try {
			SQLiteDatabase db = db(context);
			db.delete(TABLE, "url = ?", new String[]{source.url});
			return db.insert(TABLE, null, v) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "addSource: " + e.getMessage());
			return false;
		}
	}

	public static boolean removeSource(RssSource source, Context context) {
		try {
			return db(context).delete(TABLE, "url = ?", new String[]{source.url}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "removeSource: " + e.getMessage());
			return false;
		}
	}

	public static boolean enableSource(RssSource source, Context context) {
		return setUsed(source, "1", context);
	}

	public static boolean disableSource(RssSource source, Context context) {
		return setUsed(source, "0", context);
	}

	private static boolean setUsed(RssSource source, String used, Context context) {
		source.used = used;
		ContentValues v = new ContentValues();
		v.put("used", used);
		try {
			return db(context).update(TABLE, v, "url = ?", new String[]{source.url}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "setUsed: " + e.getMessage());
			return false;
		}
	}

	/** How many feeds are in use. */
	public static int count(Context context) {
		Cursor c = null;
		try {
			c = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE used = '1'", null);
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
}
