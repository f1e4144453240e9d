package app.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product offered in the store: its id, its shown price and the price in micros and currency.
 */
public class SkuDetails {

	private final String itemType;
	private final String sku;
	private final String price;
	private final long priceAmountMicros;
	private final String priceCurrencyCode;
	private final String json;

	public SkuDetails(String itemType, String json) throws JSONException {
		this.itemType = itemType;
		this.json = json;
		JSONObject o = new JSONObject(json);
		this.sku = o.optString("productId");
		this.price = o.optString("price");
		this.priceAmountMicros = o.optLong("price_amount_micros");
		this.priceCurrencyCode = o.optString("price_currency_code");
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
