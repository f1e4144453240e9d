package app.model.net;

import android.content.Context;

import app.telvivex.db.SettingDatabase;

/**
 * Puts the cloud account the server handed out (its space url, kept in the settings, which is also
 * its token) into the pairs CookieKeys offers to the cloud storage calls: at start, and again where
 * a sign-in saves the space url (a new device gets it only then).
 */
public class ServiceKeys {

	public static void applyRegionKeys(Context context) {
		String token = SettingDatabase.getSetting(CookieKeys.cloudTokenKey, context);
		String spaceUrl = SettingDatabase.getSetting(CookieKeys.SPACE_ROOT_URL, context);
		CookieKeys.cloudToken = token;
		CookieKeys.bucket = CookieKeys.cloudAccessKey = CookieKeys.storageKey = token;
		CookieKeys.region = CookieKeys.cloudSecretKey = CookieKeys.storageToken = spaceUrl;
	}
}
