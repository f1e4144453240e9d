package app.core.common.model.check;

import android.content.Context;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;

/**
 * Whether a set-master-password prompt may still show: only while no master password is stored.
 */
public class AccessChecker {

	public static boolean isAccessAllowed(Context context) {
		return !SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, context);
	}
}
