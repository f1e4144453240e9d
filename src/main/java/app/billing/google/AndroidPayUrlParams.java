package app.billing.google;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.telvivex.bean.CodeBean;

/**
 * The arguments of the Google Play billing REST commands (/billing/gpiab/...): "&key=value"
 * pairs, URL-encoded, each starting with the user, the device and the login token.
 */
public final class AndroidPayUrlParams {

	private AndroidPayUrlParams() {
	}

	/** createOrder: the plan, its store price, the number bought (codeBean) and whether it renews one. */
	public static String buildCreateOrderParams(String userId, String planId, SkuDetails sku, CodeBean codeBean,
			boolean isRenew, IClientInstance client) {
		StringBuilder sb = account(userId, client);
		add(sb, "productId", planId);
		add(sb, "price", sku.getPrice());
		add(sb, "priceAmountMicros", String.valueOf(sku.getPriceAmountMicros()));
		add(sb, "currency", sku.getPriceCurrencyCode());
		add(sb, "isRenew", isRenew ? "1" : "0");
		if (codeBean != null) {
			add(sb, "countryCode", String.valueOf(codeBean.countryCode));
			add(sb, "areaCode", String.valueOf(codeBean.areaCode));
			add(sb, "phoneNumber", codeBean.phoneNumber);
			add(sb, "providerId", String.valueOf(codeBean.providerId));
			add(sb, "packageServiceId", codeBean.packageServiceId);
		}
		return sb.toString();
	}

	/** verifyPurchaseData: the receipt and its signature, for the server to check. */
	public static String buildVerifyParams(String userId, Purchase purchase, IClientInstance client) {
		return purchase(account(userId, client), purchase).toString();
	}

	/** deliver: the verified purchase, for the server to grant what was bought. */
	public static String buildDeliverParams(String userId, Purchase purchase, IClientInstance client) {
		return purchase(account(userId, client), purchase).toString();
	}

	/** purchaseFailed: the order (developer payload) that was created but not paid. */
	public static String buildPurchaseFailedParams(String userId, String payId, String planId, IClientInstance client) {
		StringBuilder sb = account(userId, client);
		add(sb, "developerPayload", payId);
		add(sb, "productId", planId);
		return sb.toString();
	}

	private static StringBuilder purchase(StringBuilder sb, Purchase purchase) {
		add(sb, "productId", purchase.getSku().toUpperCase());
		add(sb, "developerPayload", purchase.getPayId());
		add(sb, "orderId", purchase.getOrderId());
		add(sb, "purchaseData", purchase.getReceiptJson());
		add(sb, "signature", purchase.getSignature());
		return sb;
	}

	private static StringBuilder account(String userId, IClientInstance client) {
		StringBuilder sb = new StringBuilder();
		add(sb, "userId", userId);
		add(sb, "deviceId", client.CopyDeviceID());
		add(sb, "token", client.GetLoginToken());
		return sb;
	}

	private static void add(StringBuilder sb, String key, String value) {
		sb.append('&').append(key).append('=');
		if (value != null) {
			try {
				sb.append(URLEncoder.encode(value, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(value);
			}
		}
	}
}
