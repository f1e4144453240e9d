package app.main.core.model.payment.bean;

/**
 * The billing address of a card purchase.
 */
public class BillingInfo {
	public String firstName;
	public String lastName;
	public String company;
	public String streetAddress;
	public String locality;
	public String countryCode;
	public String postalCode;
}
