package app.core.purchase;

/**
 * A purchase the app made or is still finishing: the product, the payment service ("alipay",
 * "paypal", "androidpay") and what that service returned, as stored in the purchase table.
 */
public class PurchaseRecord {
	public String productId;
	public String name;
	public String account;
	/** The payment service: "alipay", "paypal" or "androidpay". */
	public String type;
	public String payType;
	public String payId;
	public String alipayPayId;
	public String paypalPayId;
	public String tradeNo;
	public String ticket;
	public String friendId;
	public String extra;
	public String path;
	public String payPalInfo;
	/** The store's purchase JSON and its signature. */
	public String purchaseData;
	public String json;
	public String signedData;
	public String signature;
	public int status;
	public int checkState;
}
