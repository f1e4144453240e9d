package k.a.a.h.push;

import android.content.Context;

import app.telvivex.db.SettingPrefs;
import app.util.FileUtils;

/**
 * The JPush side of push: the token the device got, whether the server has it, and the app
 * version reported with it.
 */
public class JPushPrefs {

	private static final String REGISTERED_KEY = "jpushTokenRegOnServer";
	private static final String REGISTRATION_ID_KEY = "jpushRegistrationId";

	/** The token JPush gave this device; null until it gives one. */
	public static String pushToken;

	/** The device's push registration id: the token, or the one kept from an earlier run. */
	public static String getRegistrationId(Context context) {
		if (pushToken != null && pushToken.length() > 0) {
			SettingPrefs.putString2(REGISTRATION_ID_KEY, pushToken, context);
			return pushToken;
		}
		return SettingPrefs.getString2(REGISTRATION_ID_KEY, context);
	}

	public static void setJPushRegisteredOnServer(Context context, boolean registered) {
		SettingPrefs.putString2(REGISTERED_KEY, registered ? "true" : "false", context);
	}

	/** Only the stored string "true" counts as registered. */
	public static boolean isJPushRegisteredOnServer(Context context) {
		return "true".equals(SettingPrefs.getString2(REGISTERED_KEY, context));
	}

	/** The installed app's version name. */
	public static String getAppVersion(Context context) {
		return FileUtils.getVersionName(context);
	}

	public static String getVersionName(Context context) {
		return getAppVersion(context);
	}

	public static String getStoredVersion(Context context) {
		return getAppVersion(context);
	}
}
