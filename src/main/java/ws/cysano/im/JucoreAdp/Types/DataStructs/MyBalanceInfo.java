package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.util.Vector;

import app.alipay.codec.ProductCatalog;

/**
 * The account's packages and calling plans.
 */
public class MyBalanceInfo {
	public Vector<String> validPackageList;
	public Vector<String> expiredPackageList;
	public Vector<Callplan> thePlansList;

	/** Gives the plans bought as iOS subscriptions (AR_GROUP_ products) the id of the plan they are. */
	public void convertIosSubPlan() {
		if (thePlansList == null) {
			return;
		}
		ProductCatalog catalog = new ProductCatalog();
		for (Callplan plan : thePlansList) {
			if (plan.productId != null && plan.productId.startsWith("AR_GROUP_")) {
				plan.productId = catalog.normalizeProductCode(plan.productId);
			}
		}
	}
}
