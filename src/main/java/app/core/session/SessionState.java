package app.core.session;

import android.content.Context;

import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.ui.KexinApp;

/**
 * Where the account's sign-in and super password flows stand. Each state is a setting, so it
 * survives a restart; the main key is kept in memory only.
 * <p>
 * "Rewrite" is the second version of the super password flow (the SET_SUPERPASSWORD_REWRITE
 * actions), which has its own texts; one flag chooses it.
 */
public class SessionState {

	public static final String KEY_REWRITE = "session_rewrite_mode";
	public static final String KEY_LOGGED_IN = "session_logged_in";
	public static final String KEY_ACTIVE = "session_active";
	public static final String KEY_ACCOUNT_ACTIVE = "session_account_active";
	public static final String KEY_READY = "session_ready";
	public static final String KEY_SUPER_PASSWORD_SET = "session_super_password_set";
	public static final String KEY_PASSWORD_RESET = "session_password_reset";
	public static final String KEY_MAIN_KEY_SAVED = "session_main_key_saved";
	public static final String KEY_FIRST_LOGIN = "session_first_login";
	public static final String KEY_LOCAL_VERIFY = "session_local_verify";
	public static final String KEY_CLOUD_LOGGED_IN = "session_cloud_logged_in";
	public static final String KEY_DEVICE = "session_device";
	public static final String KEY_SIGN_IN_ACCOUNT = "session_sign_in_account";
	public static final String KEY_SIGN_IN_MODE = "session_sign_in_mode";

	/** The account's main key, once a flow has decrypted it. */
	public static byte[] mainKey;

	private static Context context() {
		return KexinApp.getInstance();
	}

	private static boolean get(String key) {
		Context context = context();
		return context != null && SettingDatabase.getBooleanSetting(key, context);
	}

	private static void set(String key, boolean value) {
		Context context = context();
		if (context != null) {
			SettingDatabase.saveSetting(key, value, context);
		}
	}

	// ---- the rewrite flow and its texts

	public static void setRewriteMode(boolean rewrite) {
		set(KEY_REWRITE, rewrite);
	}

	public static boolean isRewriteMode() {
		return get(KEY_REWRITE);
	}

	public static boolean isRewriteEnabled() {
		return isRewriteMode();
	}

	public static boolean isRewriteVersion() {
		return isRewriteMode();
	}

	public static boolean isRewriteVariant() {
		return isRewriteMode();
	}

	public static boolean isRewriteKey() {
		return isRewriteMode();
	}

	public static boolean isRewriteEmailEnabled() {
		return isRewriteMode();
	}

	public static boolean useRewriteStrings() {
		return isRewriteMode();
	}

	public static boolean useRewriteText() {
		return isRewriteMode();
	}

	public static boolean isNewStyle() {
		return isRewriteMode();
	}

	public static boolean isEnabled() {
		return isRewriteMode();
	}

	// ---- sign-in

	public static void setLoggedIn(boolean loggedIn) {
		set(KEY_LOGGED_IN, loggedIn);
	}

	public static boolean isLoggedIn() {
		return get(KEY_LOGGED_IN);
	}

	/** The first sign-in after registering: the account is logged in and no super password yet. */
	public static boolean isFirstLogin() {
		return get(KEY_FIRST_LOGIN) || (isLoggedIn() && !hasSuperPassword());
	}

	/** A new account signed in with its password: logged in, active, first login. */
	public static void startSession(String password, IClientInstance client) {
		set(KEY_LOGGED_IN, true);
		set(KEY_ACTIVE, true);
		set(KEY_FIRST_LOGIN, true);
	}

	public static void setSessionActive(boolean active) {
		set(KEY_ACTIVE, active);
	}

	public static boolean isSessionActive() {
		return get(KEY_ACTIVE);
	}

	public static boolean isActive() {
		return isSessionActive();
	}

	public static boolean isSessionValid() {
		return isSessionActive() && isLoggedIn();
	}

	public static void setSessionReady(boolean ready) {
		set(KEY_READY, ready);
	}

	public static void setAccountActive(boolean active) {
		set(KEY_ACCOUNT_ACTIVE, active);
	}

	public static boolean isAccountActive() {
		return get(KEY_ACCOUNT_ACTIVE);
	}

	/** Sign-in is locked: five wrong passwords (wrongLoginTime), the last within the hour (lockTimeKey). */
	public static boolean isSessionLocked() {
		Context context = context();
		return context != null && SettingDatabase.getIntSetting("wrongLoginTime", context) > 4
				&& System.currentTimeMillis() - SettingDatabase.getLongSetting(SettingPrefs.lockTimeKey, context) <= 3600000L;
	}

	public static boolean isLocalVerifyEnabled() {
		return get(KEY_LOCAL_VERIFY);
	}

	public static boolean isCloudLoggedIn() {
		return get(KEY_CLOUD_LOGGED_IN);
	}

	/** Remembers how the user signed in, for the next sign-in screen. */
	public static void setSignInCredentials(String account, int mode) {
		Context context = context();
		if (context != null) {
			SettingDatabase.saveSetting(KEY_SIGN_IN_ACCOUNT, account == null ? "" : account, context);
			SettingDatabase.saveSetting(KEY_SIGN_IN_MODE, mode, context);
		}
	}

	/**
	 * Remembers the super password the session was set up with (AppState.deviceName), as the double
	 * MD5 token the super password screens send, never as itself.
	 */
	public static void saveDeviceSession(String deviceName, IClientInstance client) {
		Context context = context();
		if (context != null) {
			SettingDatabase.saveSetting(KEY_DEVICE, deviceName == null ? "" : client.MD5Digest(client.MD5Digest(deviceName)), context);
		}
	}

	// ---- super password and email

	public static void setSuperPasswordEnabled(boolean enabled) {
		set(SettingPrefs.hasSuperPasswordKey, enabled);
	}

	public static boolean hasSuperPassword() {
		return get(SettingPrefs.hasSuperPasswordKey);
	}

	public static boolean isSuperPasswordSession() {
		return hasSuperPassword();
	}

	public static void setSuperPasswordSet(boolean set) {
		set(KEY_SUPER_PASSWORD_SET, set);
	}

	public static boolean isMasterPasswordSet() {
		return get(KEY_SUPER_PASSWORD_SET) || hasSuperPassword();
	}

	/** The super password was reset through the newer (email) process. */
	public static void setPasswordReset(boolean reset) {
		set(KEY_PASSWORD_RESET, reset);
	}

	/**
	 * The reset goes by the newer process (the security question alone, no place): the super
	 * password was reset through it, or sign-in is locked, where the first reset screen skips the
	 * place step (as its receivers read it).
	 */
	public static boolean isNewProcess() {
		return get(KEY_PASSWORD_RESET) || isSessionLocked();
	}

	public static boolean isEmailBound() {
		Context context = context();
		return context != null && !"".equals(SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, context));
	}

	public static boolean isEmailLinked() {
		return isEmailBound();
	}

	/** The account links an email while setting its super password: the email waiting for its link is kept. */
	public static boolean isLinkEmailMode() {
		Context context = context();
		return context != null && !"".equals(SettingDatabase.getSetting(SettingPrefs.linkEmailKey, context));
	}

	public static boolean needsBoundEmail() {
		return !isEmailBound();
	}

	/**
	 * A reset super password that is the login password too (AppState.email holds it in the reset):
	 * the main key opens the account with it, kept as a new main password's key is kept.
	 */
	public static void storeSession(Context context, String password, byte[] key) {
		if (password != null && key != null) {
			AccountApi.saveKey(context, new AccountLookup().digest(password), new CryptoHelper().encryptKey(key, password));
			// A new login password: the sign-in's lock on wrong ones is cleared, as the main password's reset does.
			SettingDatabase.saveSetting("wrongLoginTime", 0, context);
		}
		mainKey = key;
	}

	public static void saveMainKey(Context context, String password, byte[] key) {
		mainKey = key;
		SettingDatabase.saveSetting(KEY_MAIN_KEY_SAVED, key != null, context);
	}

	public static void setMainKeyReady(boolean ready) {
		set(KEY_MAIN_KEY_SAVED, ready);
	}

	public static boolean isMainKeySaved() {
		return get(KEY_MAIN_KEY_SAVED);
	}
}
