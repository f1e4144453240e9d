package lib.common.app.ui.premium.billing.state;

import app.core.common.ui.premium.check.state.PremiumStatus;

/**
 * The account's premium state as the password manager asks for it.
 */
public class PremiumManager {

	public static boolean isPremiumUser() {
		return PremiumStatus.isPremium();
	}
}
