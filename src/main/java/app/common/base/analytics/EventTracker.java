package app.common.base.analytics;

import android.content.Context;

import app.analytics.GaReporter;

/** Records a screen's event the way GaReporter records the others'. */
public class EventTracker {

	public static void trackEvent(Context context, String category, String action, String label, long value) {
		GaReporter.logEventIfNotNull(context, category, action, label, value);
	}
}
