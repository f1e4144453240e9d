package sdk.ad.base.tools;

import app.core.module.stats.StatisticsHelper;

/** The ad screens' event reports, made and sent as StatisticsHelper makes and sends them. */
public class CipherVersion {

	/** The ad an event concerns, by provider, position and placement. */
	public static String build(int providerType, int position, String placementId) {
		return StatisticsHelper.buildParams(providerType, position, placementId);
	}

	/** The ad an event concerns, by provider and instance. */
	public static String build(int providerType, String instanceId) {
		return "provider=" + providerType + ",instance=" + instanceId;
	}

	public static void logEvent(String category, String action, String params) {
		StatisticsHelper.logEvent(category, action, params);
	}
}
