package app.client.core.state.billing.model;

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
	public String amount;
	public String currency;
	public String couponId;
	public String couponCode;
	public String platform;
	public boolean hasDiscount;
	public CardInfo cardInfo = new CardInfo();

	public static class CardInfo {
		public String number;
		public String cvv;
		public String month;
		public String year;
		public String cardholderName;
		public DeviceData deviceData = new DeviceData();
		public BillingAddress billingAddress = new BillingAddress();
	}

	/** The fraud check's device session. */
	public static class DeviceData {
		public String sessionId;
		public String merchantId;
	}

	public static class BillingAddress {
		public String firstName;
		public String lastName;
		public String streetAddress;
		public String locality;
		public String region;
		public String countryCodeAlpha2;
		public String postalCode;
	}
}
