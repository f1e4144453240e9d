package app.core.common.ui.premium.check.state;

import app.premium.analytics.PremiumFeatureTypes;

/**
 * Whether the premium features are paid for, as the vault screens ask it.
 */
public class PremiumStatus {

	public static boolean isPremium() {
		return PremiumFeatureTypes.isPremiumUser();
	}

	/** The premium access is a trial, which does not lift the limits. */
	public static boolean isExpired() {
		return PremiumFeatureTypes.isTrialUser();
	}

	public static boolean hasUnlimitedAccess() {
		return PremiumFeatureTypes.isUnlimitedAccess();
	}
}
