package app.model.net;

/**
 * The positions of the parts of a secure cookie split at its dots (see ActivityContextHolder).
 */
public class SecureCookieIndex {
	public static final int SECURE_CVERSION = ActivityContextHolder.versionIndex;
	/** "200", or "100" when no location key was set */
	public static final int SECURE_COOKIE_SALT_PASSWORD = ActivityContextHolder.resultIndex;
	public static final int SECURE_COOKIE_PWD_TOKEN = ActivityContextHolder.cookieIndex;
	public static final int SECURE_CUSER_NAME = ActivityContextHolder.userNameIndex;
	/** the user key, encrypted with the key derived from the location answers */
	public static final int SECURE_COOKIE_AESKEY = 6;
}
