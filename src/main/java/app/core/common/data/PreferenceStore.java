package app.core.common.data;

import android.content.Context;

import app.telvivex.db.SettingPrefs;

/** Counters the screens keep in the app's preferences (SettingPrefs). */
public class PreferenceStore {
	/** How often the user chose not to set a master password. */
	public static final String MASTER_PASSWORD_IGNORE_COUNT = "master_password_ignore_count";

	/** The stored value, 0 when none is stored. */
	public static int getInt(String key, Context context) {
		return SettingPrefs.getInt2(key, context);
	}

	public static void putInt(String key, int value, Context context) {
		SettingPrefs.putInt2(key, value, context);
	}
}
