package app.core.main.data;

import android.content.Context;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;

/** Guide flags kept in the setting table, and the push provider kept in the app's preferences. */
public class SettingsDb {

	/** Where PushProviderManager saves the push (cloud messaging) provider it chose. */
	public static final String KEY_MESSAGE_OPTION = "push_provider";

	public static boolean getBoolean(String key, Context context) {
		return SettingDatabase.getBooleanSetting(key, context);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		SettingDatabase.saveSetting(key, value, context);
	}

	/** How pushed messages reach this device: 0 while no provider was chosen, else 2 gcm, 3 jpush, 4 parse, 5 baidu. */
	public static int getMessageOption(Context context) {
		String provider = SettingPrefs.getString2(KEY_MESSAGE_OPTION, context);
		return provider.length() == 0 ? 0 : Integer.parseInt(provider);
	}
}
