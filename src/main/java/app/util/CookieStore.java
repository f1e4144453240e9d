package app.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.chat.emoticon.LocationHelper;
import app.net.task.LocationInfo;
import app.telvivex.db.FailedLoginTable;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.sentry.R;

/**
 * The account's login cookie (the dot-separated secure cookie the server hands out at sign-in,
 * kept in the settings table under its own name), the commands a multi-step screen flow hands on
 * to the next step (kept in memory), and the record and e-mail notice of a failed login.
 */
public class CookieStore {
	private static final String LOGIN_COOKIE_KEY = "login_secure_cookie";
	private static final Map<String, Object> VALUES = new HashMap<String, Object>();

	public static void saveCookie(Context context, String cookie) {
		SettingDatabase.saveSetting(LOGIN_COOKIE_KEY, cookie == null ? "" : cookie, context);
	}

	public static void saveSecureCookie(Context context, String cookie) {
		saveCookie(context, cookie);
	}

	public static void putSecureCookie(Context context, String cookie) {
		saveCookie(context, cookie);
	}

	/** The account's new secure cookie, which the screens pass in AppState.nickname. */
	public static void saveNickname(Context context, String cookie) {
		saveCookie(context, cookie);
	}

	/** The saved login cookie, or null when none is saved. */
	public static String getCookie(Context context) {
		String cookie = SettingDatabase.getSetting(LOGIN_COOKIE_KEY, context);
		return cookie == null || cookie.length() == 0 ? null : cookie;
	}

	public static String loadCookie(Context context) {
		return getCookie(context);
	}

	/** The cookie the cloud key is rebuilt from. */
	public static String getRandomKey(Context context) {
		return getCookie(context);
	}

	public static String getCookieKey(Context context) {
		return getCookie(context);
	}

	/** Keeps a command for the next step of a flow. */
	public static void put(Context context, String key, Object value) {
		synchronized (VALUES) {
			VALUES.put(key, value);
		}
	}

	public static void save(Context context, String key, Object value) {
		put(context, key, value);
	}

	public static void saveObject(Context context, String key, Object value) {
		put(context, key, value);
	}

	public static void putValue(Context context, String key, Object value) {
		put(context, key, value);
	}

	/** The command kept under key, or null. */
	public static Object get(Context context, String key) {
		synchronized (VALUES) {
			return VALUES.get(key);
		}
	}

	public static Object load(Context context, String key) {
		return get(context, key);
	}

	public static Object loadObject(Context context, String key) {
		return get(context, key);
	}

	public static Object getValue(Context context, String key) {
		return get(context, key);
	}

	public static Object getCommand(Context context, String key) {
		return get(context, key);
	}

	/**
	 * Records a failed login in the failed-login table (time, the password typed, the intruder's
	 * photo, the kind of password) and asks for its location. The screens record a successful one
	 * themselves, so success=true records nothing here.
	 */
	public static void recordLogin(boolean success, String password, String type, Context context, String photoPath) {
		if (success || context == null) {
			return;
		}
		LocationInfo info = new LocationInfo();
		info.city = DateFormats.nowDateTime();
		info.address = password;
		info.country = photoPath;
		info.name = type;
		long id = FailedLoginTable.saveFailedLogin(info, context);
		new LocationHelper(id, false).requestLocation(context);
	}

	public static void startSuperPasswordVerify(boolean success, String password, String type, Context context, String photoPath) {
		recordLogin(success, password, type, context, photoPath);
	}

	public static void recordFailedLogin(boolean success, String password, String type, Context context, String photoPath) {
		recordLogin(success, password, type, context, photoPath);
	}

	public static void store(boolean success, String password, String type, Context context, String photoPath) {
		recordLogin(success, password, type, context, photoPath);
	}

	public static void saveCookieWithFlag(boolean success, String password, String type, Context context, String photoPath) {
		recordLogin(success, password, type, context, photoPath);
	}

	/**
	 * Mails the account's bound address that a login failed: when, the password typed, and the
	 * intruder's photo as attachment when there is one. Nothing is sent without a bound address.
	 */
	public static void syncCookie(Context context, String password, String photoPath) {
		String email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, context);
		if (email == null || email.length() == 0) {
			return;
		}
		String body = DateFormats.nowDateTime() + "\n" + (password == null ? "" : password);
		Jucore.getInstance().getClientInstance().SendEmail(0L, 0, email,
				context.getString(R.string.login_failed_list_title), body, photoPath, null, null);
	}

	public static void storeLoginCookie(Context context, String password, String photoPath) {
		syncCookie(context, password, photoPath);
	}

	public static void sendFailedLoginNotice(Context context, String password, String photoPath) {
		syncCookie(context, password, photoPath);
	}

	public static void startSuperPasswordReset(Context context, String password, String photoPath) {
		syncCookie(context, password, photoPath);
	}

	public static void persist(Context context, String password, String photoPath) {
		syncCookie(context, password, photoPath);
	}

	public static void saveCookie(Context context, String password, String photoPath) {
		syncCookie(context, password, photoPath);
	}
}
