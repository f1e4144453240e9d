package app.client.core.state.billing.model;

import java.math.BigDecimal;

/**
 * A purchase paid by credit card, as sent to the billing server (TelviVexUtils.buildCreditPayJson):
 * the buyer, the product, the price and coupon, and the card with its fraud-check data and
 * billing address.
 */
public class CreditPayBuyInfo {

	public long publicId;
	public long userId;
	public String productId;
	public String isoCountryCode;
	public int quantity;
	public BigDecimal amount;
	public String currency;
	public long couponId;
	public int couponCode;
	public String platform;
	/** The amount is the coupon's discounted price. */
	public boolean hasDiscount;
	public CardInfo cardInfo = new CardInfo();

	public static class CardInfo {
		public String number;
		public String cvv;
		public String month;
		public String year;
		public String cardholderName;
		public DeviceInfo deviceData = new DeviceInfo();
		public BillingInfo billingAddress = new BillingInfo();
	}

	/** The fraud check's device session. */
	public static class DeviceInfo {
		public String sessionId;
		public String merchantId;
	}

	public static class BillingInfo {
		public String firstName;
		public String lastName;
		public String company;
		public String streetAddress;
		public String locality;
		public String region;
		public String countryCodeAlpha2;
		public String postalCode;
	}
}
