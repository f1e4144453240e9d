package app.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reports it: its JSON receipt and signature. The developer
 * payload is the app's own order id (pay id), given when the purchase flow was launched.
 */
public class Purchase {

	private final String itemType;
	private final String receiptJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String payId;
	private final String token;

	public Purchase(String itemType, String receiptJson, String signature) throws JSONException {
		this.itemType = itemType;
		this.receiptJson = receiptJson;
		this.signature = signature;
		JSONObject json = new JSONObject(receiptJson);
		this.orderId = json.optString("orderId");
		this.sku = json.optString("productId");
		this.payId = json.optString("developerPayload");
		this.token = json.optString("token", json.optString("purchaseToken"));
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	/** The app's order id (the developer payload). */
	public String getPayId() {
		return payId;
	}

	public String getToken() {
		return token;
	}

	public String getReceiptJson() {
		return receiptJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase(type:" + itemType + "): " + receiptJson;
	}
}
