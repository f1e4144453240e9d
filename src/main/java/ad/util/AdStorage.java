package ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The ads' play counters, one a key, kept per day in the app's preferences: a counter read on a
 * later day than it was written reads 0.
 */
public class AdStorage {

	private static final String PREFS = "ad_storage";
	private static final String DAY_SUFFIX = "_day";

	/** Today's count under the key. */
	public static int getTodayCount(Context context, String key) {
		SharedPreferences prefs = prefs(context);
		if (!today().equals(prefs.getString(key + DAY_SUFFIX, null))) {
			return 0;
		}
		return prefs.getInt(key, 0);
	}

	/** Today's count of a provider's plays in a video list. */
	public static int getTodayCount(Context context, int adProviderType, int listKey) {
		return getTodayCount(context, key(adProviderType, listKey));
	}

	/** Adds one to today's count under the key. */
	public static void increaseTodayCount(Context context, String key) {
		int count = getTodayCount(context, key) + 1;
		prefs(context).edit().putInt(key, count).putString(key + DAY_SUFFIX, today()).apply();
	}

	public static void increaseTodayCount(Context context, int adProviderType, int listKey) {
		increaseTodayCount(context, key(adProviderType, listKey));
	}

	/** A stored value under the key, whatever its day; 0 when none. */
	public static int getValue(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	private static String key(int adProviderType, int listKey) {
		return adProviderType + "_" + listKey + "ad_video_play";
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
