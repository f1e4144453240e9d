package lib.app.core.model.constants;

import app.model.net.ActivityContextHolder;

/**
 * The dot-separated parts of the secure login cookie, by position (the positions
 * ActivityContextHolder holds): version, the quick-login token, the user name and the user key.
 */
public class CookieParts {
	public static final int VERSION_INDEX = ActivityContextHolder.versionIndex;
	public static final int COOKIE_TAIL_INDEX = ActivityContextHolder.cookieIndex;
	public static final int USER_INDEX = ActivityContextHolder.userNameIndex;
	public static final int KEY_INDEX = ActivityContextHolder.keyIndex;
}
