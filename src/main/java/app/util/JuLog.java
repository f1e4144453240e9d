package app.util;

/**
 * Debug log of the transfer code, through the app's Logger.
 */
public class JuLog {

	public static void d(String tag, String msg) {
		Logger.debug(tag, msg);
	}
}
