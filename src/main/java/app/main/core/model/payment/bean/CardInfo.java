package app.main.core.model.payment.bean;

/**
 * The card of a card purchase, with the device data and billing address sent with it.
 */
public class CardInfo {
	public String number;
	public String cvv;
	public String expiryMonth;
	public String expiryYear;
	public String cardholderName;
	public DeviceInfo deviceInfo;
	public BillingInfo billingInfo;
}
