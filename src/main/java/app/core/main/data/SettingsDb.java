package app.core.main.data;

import android.content.Context;

import app.telvivex.db.SettingDatabase;

/** Guide and message flags kept in the setting table. */
public class SettingsDb {

	public static final String KEY_MESSAGE_OPTION = "message_option";

	public static boolean getBoolean(String key, Context context) {
		return SettingDatabase.getBooleanSetting(key, context);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		SettingDatabase.saveSetting(key, value, context);
	}

	/** How the user chose to be reached by message after sign-up; 0 while none was chosen. */
	public static int getMessageOption(Context context) {
		return SettingDatabase.getIntSetting(KEY_MESSAGE_OPTION, context);
	}
}
