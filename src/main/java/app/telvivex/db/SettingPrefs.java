/*
 * Wraps one SharedPreferences file, named by PREFS_NAME and opened in private mode on every call,
 * with get and put helpers for booleans, ints, longs and strings, and defines the key strings
 * other code passes to them. Writes go through apply, except clearAll, which uses commit. A
 * per-day count is kept under a key built from today's date, and a separate match-friend ad
 * counter is read, bumped and reset here. Two helpers forward to SettingDatabase instead, so those
 * values come from the SQLite setting table, not from this file.
 */
package app.telvivex.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingPrefs {

	/**
	 * Changing this name points every helper at a different preferences file, so values saved
	 * under the old name are no longer seen.
	 */
	public static final String PREFS_NAME = "kexin";

	/**
	 * Each of these holds only a key string; the type a key is stored with is set by whichever put
	 * method a caller uses, and reading it with a getter of another type fails.
	 */
	public static String silentUpdateCheckKey = "silentUpdateCheck";
	public static String isUsingFFmpegPieKey = "isUsingFFmpegPIE";
	public static String isUsingDefenderPieKey = "isUsingDefenderPIE";

	public static String selectedDialCountryCodeKey = "selectedDialCountryCode";
	public static String hasUpdateCallLogDeclinedToMissedKey = "hasUpdateCallLogDeclinedToMissed";

	public static String needNoticeUpdateForChineseKey = "needNoticeUpdateForChinese";
	public static String creditCardDiscount8AlertKey = "credit_card_discount_8_alert";

	public static String cmnImageLoadedKey = "cmnImageLoaded";
	public static String dataMigrateCallerKey = "dataMigrateCaller";
	public static String dataMigrateTimeKey = "dataMigrateTime";
	public static String dataMigrateKey = "dataMigrate";
	/**
	 * Unlike the names around them, these two hold the texts "0" and "1" rather than key names.
	 */
	public static String zeroValue = "0";
	public static String oneValue = "1";
	public static String dataMigrateCheckedKey = "dataMigrateChecked";
	public static String cmnGuideShownedKey = "cmnGuideShowned";
	public static String cmnLastReadRssPosKey = "cmnLastReadRssPos";

	public static String cmnSystemRssHasInsertKey = "cmnSystemRssHasInsert";
	public static String hasGetCirclePublicIdKey = "hasGetCirclePublicId";
	
	
	public static String uploadStateKey = "UploadState";
	public static String autoRestoreStateKey = "AutoRestoreState";
	public static String autoRestoreStartTimeKey = "AutoRestoreStartTime";
	
	public static String restoreStateKey = "RestoreState";
	public static String restoreStartTimeKey = "RestoreStartTime";
	public static String isAutoRestoreKey = "IsAutoRestore";
	
	public static String msgBackupStateKey = "MsgBackupState";
	public static String backupTypeKey = "BackupType";

	public static String clickInAccountViewKey = "clickInAccountView";
	public static String autoBackupCheckboxStateKey = "auto_backup_checkbox_state";
	public static String clickInCloudStorageViewKey = "clickInCloudStorageView";
	public static String backupOn3g4gCheckboxStateKey = "backup_on_3g4g_checkbox_state";
	public static String clickInDotLockViewKey = "clickInDotLockView";
	public static String cloudProductIdKey = "CloudProductId";
	public static String linkEmailKey = "linkEmail";
	public static String cloudExpiredProductIdKey = "CloudExpiredProductId";
	public static String isSettingSuperPasswordKey = "isSettingSuperPassword";
	public static String cloudPackageStartTimeKey = "CloudPackageStartTime";
	public static String sendSuperPasswordSettingUnfinishedMsgKey = "sendSuperPasswordSettingUnfinishedMsg";
	public static String cloudPackageEndTimeKey = "CloudPackageEndTime";
	public static String cmnOnlineSecretaryKey =  "CMNOnlineSecretary";
	public static String cloudPackageLeftTimeKey = "CloudPackageLeftTime";
	public static String isReSettingSuperPasswordKey = "isReSettingSuperPassword";
	public static String multiCountryTelviVexKey = "multi_country_private_number";
	public static String isInRecoverCloudSuperAccountKey = "isInRecover_CloudSuperAccount";
	public static String masterPasswordClickDoNotCareTimesKey = "master_password_click_do_not_care_times";
	public static String passwordOnSettingSuperPasswordKey = "passwordOnSettingSuperPassword";
	public static String masterPasswordGuideCountLauncherTimesKey = "master_password_guide_count_launcher_times";
	public static String cloudRecoverKey = "cloudRecover";
	public static String masterPasswordAutoGuideShowedKey = "master_password_auto_guide_showed";
	public static String queryBindedEmailKey = "queryBindedEmail";
	public static String telviVexHelpUnreadCallKey = "private_number_help_unread_call";
	public static String passwordAtMd5Key = "passwordAtMd5";
	public static String telviVexHelpBuyTimeKey = "private_number_help_buy_time";
	public static String loginBindEmailAccountKey = "LoginBindEmailAccount";
	public static String telviVexHelpAlreadyNoticeKey = "private_number_help_already_notice";
	public static String bindedEmailKey = "BindedEmail";
	public static String hasSuperPasswordKey = "hasSuperPassword";
	public static String setSuperAccountAlertCountKey = "SetSuperAccountAlertCount";
	public static String lastSetSuperPasswordAlertTimeKey = "LastSetSuperPasswordAlertTime";
	public static String totalSetSuperPasswordAlertCountKey = "TotalSetSuperPasswordAlertCount";
	public static String lockTimeKey = "lockTime";
	public static String loginPasswordTypeKey = "loginPasswordType";
	public static String aesEncryptSecureCookieKey = "AesEncryptSecureCookie";
	public static String photoStrKey = "PhotoStr";
	public static String emailContentKey = "EmailContent";
	public static String fileLoseTipKey = "FileLoseTip";
	public static String needOnlineKey = "need_online";
	public static String friendListRequestedKey = "friendListRequested";
	public static String ActivationCode = "ActivationCode";
	// Keys that other screens read under a second name: the same setting as the key named.
	public static String cloudRestoreAlertKey = cloudRecoverKey;
	public static String emailVerifiedKey = hasSuperPasswordKey;
	public static String SuperPasswordSet = hasSuperPasswordKey;
	public static String emailBoundKey = queryBindedEmailKey;
	public static String LOGIN_ACCOUNT = loginBindEmailAccountKey;
	public static String CMN_ONLINE_SECRETARY_KEY = cmnOnlineSecretaryKey;
	public static String ZeroValue = zeroValue;

    /**
     * commit writes synchronously and returns only after the file is saved, unlike the apply calls
     * below. A null context makes this a no-op; the other helpers here have no such check.
     */
    public static void clearAll(Context context){
        if(context == null){
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }

	/**
	 * A missing key reads as false. The unnumbered names further down, such as getBoolean and
	 * getInt, forward to these "2" helpers.
	 */
	public static boolean getBoolean2(String key, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}
	
	/**
	 * A missing key gives 0 here, 0L from getLong2 and "" from getString2; a key stored with
	 * another type makes SharedPreferences throw ClassCastException.
	 */
	public static int getInt2(String key, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}
	
	public static long getLong2(String key, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, 0L);
	}
	
	public static String getString2(String key, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * Formats the current date in the device's default time zone, so the key used by the daily
	 * helpers changes at local midnight and the previous day's entry stays in the file.
	 */
	public static String getTodayDate() {
		long now = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	public static void resetMatchFriendAdTimes(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putInt("MatchFriendAdTimes", 0).apply();
	}

	public static int getMatchFriendAdTimes(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt("MatchFriendAdTimes", 0);
	}

	/**
	 * Reads the count stored under today's date key; before putDailyInt has written anything today
	 * it returns 5.
	 */
	public static int getDailyInt(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String todayDate = getTodayDate();
		return settings.getInt(todayDate, 5);
	}

	/**
	 * Reads the current count, adds one and writes it back with apply; a missing count reads as 0,
	 * so the first call stores 1.
	 */
	public static void incrementMatchFriendAdTimes(Context context) {
		int times = getMatchFriendAdTimes(context);
		times++;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putInt("MatchFriendAdTimes", times).apply();
	}

	/**
	 * Same read and write in the other direction: a missing count reads as 0, so one call stores
	 * -1.
	 */
	public static void decrementMatchFriendAdTimes(Context context) {
		int times = getMatchFriendAdTimes(context);
		times--;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putInt("MatchFriendAdTimes", times).apply();
	}

	public static void putString2(String key, String value, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// apply updates the in-memory copy at once, so a following getString2 sees the new value,
		// and writes to disk in the background.
		settings.edit().putString(key, value).apply();
	}
	/**
	 * Same as getBoolean2 except that a missing key reads as true.
	 */
	public static boolean getBooleanDefaultTrue(String key, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, true);
	}

	public static void putBoolean2(String key, boolean b, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean(key, b).apply();
	}

	public static void putLong2(String key, long value, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putLong(key, value).apply();
	}

	public static void putInt2(String key, int value, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putInt(key, value).apply();
	}

	/**
	 * Only today's key is written; entries from earlier days remain until clearAll.
	 */
	public static void putDailyInt(Context context, int times) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String todayDate = getTodayDate();
		settings.edit().putInt(todayDate, times).apply();
	}

	public static boolean getBoolean(String key, Context context) {
		return getBoolean2(key, context);
	}

	/** A missing key gives true, as for a flag that is cleared after its first use. */
	public static boolean getFlag(String key, Context context) {
		return getBooleanDefaultTrue(key, context);
	}

	/**
	 * Gives the same result as getFlag for the same key.
	 */
	public static boolean isFirstTime(String key, Context context) {
		return getBooleanDefaultTrue(key, context);
	}

	public static int getInt(String key, Context context) {
		return getInt2(key, context);
	}

	public static String getString(String key, Context context) {
		return getString2(key, context);
	}

	public static String readString(String key, Context context) {
		return getString2(key, context);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		putBoolean2(key, value, context);
	}

	public static void setBoolean2(String key, boolean value, Context context) {
		putBoolean2(key, value, context);
	}

	public static void putInt(String key, int value, Context context) {
		putInt2(key, value, context);
	}

	public static void setInt2(String key, int value, Context context) {
		putInt2(key, value, context);
	}

	public static void putString(String key, String value, Context context) {
		putString2(key, value, context);
	}

	/**
	 * The overloads pick putBoolean2, putInt2 or putString2 by the value's static type, so
	 * savePreference(key, 1, ...) stores an int that getString2 cannot read back.
	 */
	public static void savePreference(String key, boolean value, Context context) {
		putBoolean2(key, value, context);
	}

	public static void savePreference(String key, int value, Context context) {
		putInt2(key, value, context);
	}

	public static void savePreference(String key, String value, Context context) {
		putString2(key, value, context);
	}

	/** A setting kept in the setting table (SettingDatabase), not in these preferences. */
	public static String getStringFromSettingDatabase(String key, Context context) {
		return SettingDatabase.getSetting(key, context);
	}

	/**
	 * Falls back to 0 as SettingDatabase.getIntSetting does, and has no link to an int kept under
	 * the same key in these preferences through putInt2.
	 */
	public static int getIntFromSettingDatabase(String key, Context context) {
		return SettingDatabase.getIntSetting(key, context);
	}
}
