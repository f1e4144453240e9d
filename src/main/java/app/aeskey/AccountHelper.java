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

	/**
	 * A number kept in the settings under the key; under cloudPackageLeftTimeKey the plan's time left
	 * in seconds, from its end time (none kept: none left).
	 */
	public static long getAccountLongValue(Context context, String key) {
		if (SettingPrefs.cloudPackageLeftTimeKey.equals(key)) {
			return getExpireTime(context) - System.currentTimeMillis() / 1000;
		}
		return SettingDatabase.getLongSetting(key, context);
	}

	/** A plan bought adds its days after the later of now and the plan's end. */
	public static void addPlanDays(Context context, int days) {
		long from = Math.max(getExpireTime(context), System.currentTimeMillis() / 1000);
		SettingDatabase.saveSetting(SettingPrefs.cloudPackageEndTimeKey, from + days * 86400L, context);
	}

	public static long getLeftTime(Context context, String key) {
		return getAccountLongValue(context, key);
	}

	public static long getLongPref(Context context, String key) {
		return getAccountLongValue(context, key);
	}
}
