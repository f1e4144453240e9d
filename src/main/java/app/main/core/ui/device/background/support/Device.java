package app.main.core.ui.device.background.support;

import app.premium.analytics.PremiumFeatureTypes;

/**
 * Whether the account may set its own notification tones and alerts (premium feature "B1").
 */
public class Device {

	/** The premium purchase the app sells (its purchase flags), as PremiumFeatureTypes.isAvailable reads it. */
	public static boolean isSupportBg() {
		return PremiumFeatureTypes.isAvailable();
	}
}
