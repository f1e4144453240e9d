package app.ads.commons.sdk.telemetry;

import app.ads.commons.sdk.events.ErrorEvent;

/**
 * Collects the errors the ad players run into; each report is written to the app's log.
 */
public class Logger {

	private static Logger instance;

	public static synchronized Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	public void report(ErrorEvent event) {
		app.util.Logger.error("AdTelemetry", String.valueOf(event));
	}
}
