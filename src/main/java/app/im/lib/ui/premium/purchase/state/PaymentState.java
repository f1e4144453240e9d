package app.im.lib.ui.premium.purchase.state;

import app.premium.analytics.PremiumFeatureTypes;

/**
 * Whether the premium features were bought (the purchase flags PremiumFeatureTypes reads).
 */
public class PaymentState {

	public static boolean isPurchased() {
		return PremiumFeatureTypes.hasAnyPremiumFeature();
	}
}
