package app.telvivex.db;

import android.content.Context;

/** Saves a flag among the app's settings (SettingDatabase). */
public class DBSetting {

	public static boolean saveSetting(String key, boolean value, Context context) {
		return SettingDatabase.saveSetting(key, value, context);
	}
}
