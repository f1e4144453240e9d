package app.core.module.stats;

import app.analytics.NoOpTracker;

/** Reports the ad events (shown, closed) with the ad they concern. */
public class StatisticsHelper {

	/** The ad an event concerns: "provider=…,position=…,placement=…". */
	public static String buildParams(int providerType, int position, String placementId) {
		return "provider=" + providerType + ",position=" + position + ",placement=" + placementId;
	}

	public static void logEvent(String category, String action, String params) {
		if (category == null || action == null) {
			return;
		}
		NoOpTracker.recordEvent(category, action, params, 0);
	}
}
