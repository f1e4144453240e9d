package app.billing.google;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the products (by SKU) and the purchases the user owns (by SKU).
 */
public class PurchaseStore {

	private final Map<String, SkuDetails> skus = new HashMap<>();

	private final Map<String, Purchase> purchases = new HashMap<>();

	public SkuDetails getSku(String sku) {
		return skus.get(sku);
	}

	/** The purchase of the SKU the user owns, or null. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public void addSkuDetails(SkuDetails details) {
		skus.put(details.getSku(), details);
	}

	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
