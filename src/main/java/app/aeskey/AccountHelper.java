package app.aeskey;

import android.content.Context;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;

/**
 * The account's cloud storage plan as the app keeps it in its settings: the plan's product id
 * (SettingPrefs.cloudProductIdKey), its end time in seconds (cloudPackageEndTimeKey) and other
 * numbers under their keys.
 */
public class AccountHelper {

	/** The product id of the account's cloud plan, or null. */
	public static String getProductId(Context context) {
		return SettingDatabase.getSetting(SettingPrefs.cloudProductIdKey, context);
	}

	public static String loadProductId(Context context) {
		return getProductId(context);
	}

	public static String getAccountName(Context context) {
		return getProductId(context);
	}

	public static String getCurrentPlan(Context context) {
		return getProductId(context);
	}

	public static String getPendingProductId(Context context) {
		return getProductId(context);
	}

	public static String getPlanName(Context context) {
		return getProductId(context);
	}

	/** Keeps the product id of the plan the account now has. */
	public static void saveAccountName(Context context, String productId) {
		SettingDatabase.saveSetting(SettingPrefs.cloudProductIdKey, productId, context);
	}

	/** When the plan ends, in seconds. */
	public static long getExpireTime(Context context) {
		return SettingDatabase.getLongSetting(SettingPrefs.cloudPackageEndTimeKey, context);
	}

	public static long getExpiryTime(Context context) {
		return getExpireTime(context);
	}

	/** A number kept in the settings under the key. */
	public static long getAccountLongValue(Context context, String key) {
		return SettingDatabase.getLongSetting(key, context);
	}

	public static long getLeftTime(Context context, String key) {
		return getAccountLongValue(context, key);
	}

	public static long getLongPref(Context context, String key) {
		return getAccountLongValue(context, key);
	}
}
