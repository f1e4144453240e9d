package app.core.constants;

import app.telvivex.db.SettingPrefs;

/** Keys of the setting table used by the invite, backup and cloud screens. */
public class SettingKeys {
	/** JSON array of the numbers already invited by SMS. */
	public static final String INVITED_PHONES_KEY = "invited_phones";
	public static final String SAVED_SETTING = "saved_setting";
	/** The cloud space address the server gave. */
	public static final String spaceUrl = "spaceUrl";
	/** Where the cloud upload stands; the same key as SettingPrefs.uploadStateKey. */
	public static final String UPLOAD_STATE = SettingPrefs.uploadStateKey;
}
