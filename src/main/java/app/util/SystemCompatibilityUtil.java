package app.util;

import android.content.Context;

import app.premium.analytics.PremiumFeatureTypes;

/**
 * What the installed package and its purchases allow.
 */
public class SystemCompatibilityUtil {

	/** True while no premium feature has been bought. */
	public static boolean isFreeUser(Context context) {
		return !PremiumFeatureTypes.hasAnyPremiumFeature();
	}
}
