package app.debug;

import app.util.Logger;

/**
 * Debug traces of the data layer, written to the app's log.
 */
public class DebugLog {

	public static void log(String message) {
		Logger.debug("DebugLog", message);
	}
}
