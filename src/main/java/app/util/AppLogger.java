package app.util;

/**
 * Logging for the screens that use this name; it writes through Logger.
 */
public class AppLogger {

	public static void info(String tag, String msg) {
		Logger.info(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Logger.verbose(tag, msg);
	}
}
