package ad.util;

import android.content.Context;

import app.analytics.AnalyticsTracker;
import app.analytics.GaReporter;

/** The ad code's event log: each event goes to the app's analytics tracker. */
public class Analytics {

	private static final Analytics INSTANCE = new Analytics();

	public static Analytics getInstance() {
		return INSTANCE;
	}

	public void logEvent(String category, String action) {
		AnalyticsTracker.logEvent(category, action, "");
	}

	public void logEvent(String category, String action, String label) {
		AnalyticsTracker.logEvent(category, action, label);
	}

	public static void trackEvent(Context context, String category, String action, String label, long value) {
		GaReporter.logEventIfNotNull(context, category, action, label, value);
	}
}
