package app.im.client.core.msg.gift;

import app.alipay.codec.ProductCatalog;

/**
 * The plan index a gift message keeps for the product it gives (ProductCatalog's plan index).
 */
public class ProductIndexResolver extends ProductCatalog {

	public int getProductIndex(String productId) {
		return getPlanIndex(productId);
	}
}
