package shared.app.core.model.payment;

import app.model.store.CouponItem;

/**
 * The best credit card coupon offered for a purchase (a CouponItem).
 */
public class CreditCardDiscount extends CouponItem {

	private static final long serialVersionUID = 1L;
}
