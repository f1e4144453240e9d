package app.shared.lib.core.hidden;

import android.content.Context;

import app.settings.SecuritySettings;
import app.telvivex.db.SettingDatabase;

import ws.cysano.im.ui.KexinApp;

/**
 * Hidden mode: the app's icon is hidden and the app opens when "##" and the user's hidden-mode
 * password are dialled. The password is the app launch key.
 */
public class HiddenModeHelper {

	public static final String KEY_PASSWORD = "hidden_mode_password";

	public static boolean isEnabled() {
		Context context = KexinApp.getInstance();
		return context != null && SecuritySettings.isHideMode(context);
	}

	/** The digits that follow "##" to open the app, or null when none is set. */
	public static String getAppLaunchKey(Context context) {
		String key = SettingDatabase.getSetting(KEY_PASSWORD, context);
		return key == null || key.length() == 0 ? null : key;
	}

	public static String getStoredPassword(Context context) {
		return getAppLaunchKey(context);
	}

	public void setPassword(String password, Context context) {
		SettingDatabase.saveSetting(KEY_PASSWORD, password, context);
	}

	public void enable(Context context) {
		SecuritySettings.saveHideMode(true, context);
	}

	/** Leaves hidden mode and forgets the password that was set for it. */
	public void disable(Context context) {
		SecuritySettings.saveHideMode(false, context);
		resetHiddenMode(context);
	}

	public void exitHiddenMode(Context context) {
		SecuritySettings.saveHideMode(false, context);
	}

	public void resetHiddenMode(Context context) {
		SettingDatabase.saveSetting(KEY_PASSWORD, "", context);
	}
}
