package app.main.core.ui.device.background.support;

import app.core.common.ui.premium.check.state.PremiumStatus;

/**
 * Whether the account may set its own notification tones and alerts (premium feature "B1").
 */
public class Device {

	/** Premium that is not a trial, or unlimited access. */
	public static boolean isSupportBg() {
		return PremiumStatus.hasUnlimitedAccess() || (PremiumStatus.isPremium() && !PremiumStatus.isExpired());
	}
}
