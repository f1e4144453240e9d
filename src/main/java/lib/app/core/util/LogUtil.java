package lib.app.core.util;

import app.util.Logger;

/**
 * Logging for the screens that use this name; it writes through the app's Logger.
 */
public class LogUtil {

	public static void info(String tag, String msg) {
		Logger.info(tag, msg);
	}

	public static void log(String tag, String msg) {
		Logger.info(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void error(String tag, String msg) {
		Logger.error(tag, msg);
	}

	public static void printException(Throwable e) {
		Logger.logThrowable(e);
	}
}
