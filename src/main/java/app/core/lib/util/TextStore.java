package app.core.lib.util;

import android.content.Context;

import app.core.AppState;
import app.telvivex.db.SettingPrefs;

/**
 * A text kept in the app's preferences across restarts, replaced by each save.
 */
public class TextStore {
	public static final String KEY = "text_store";

	public static void save(String value) {
		Context context = AppState.getInstance().getContext();
		if (context != null) {
			SettingPrefs.putString2(KEY, value, context);
		}
	}
}
