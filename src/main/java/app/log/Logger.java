package app.log;

import app.analytics.GaReporter;
import app.core.AppState;

/**
 * Counts a use of a feature ("signup", "pstncall", "document") in the app's analytics.
 */
public class Logger {

	public static void log(String feature) {
		GaReporter.logEventIfNotNull(AppState.getInstance().getContext(), "feature", feature, null, 0);
	}
}
