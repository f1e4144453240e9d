package lib.app.core.model.billing.plan;

import android.content.Context;

import app.alipay.codec.ProductCatalog;

/**
 * The names of the call plans (ProductCatalog) as the gift screens show them.
 */
public class CallPlanNames extends ProductCatalog {

	/** The name of the plan a gift refills with. */
	public String getRefillPlanName(Context context, String productId) {
		return getPlanName(context, productId);
	}
}
