package app.stats;

import app.analytics.GaReporter;
import app.core.AppState;

/**
 * Counts a vault item saved by kind ("audio"...) in the app's analytics.
 */
public class StatsReporter {

	public static void report(String kind) {
		GaReporter.logEventIfNotNull(AppState.getInstance().getContext(), "vault", "save_" + kind, null, 0);
	}
}
