package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A product on sale: a calling plan or feature, with its price and what it gives.
 */
public class VirtualProduct {
	public String productId;
	public String name;
	public int enum_virtual_product_type;
	public String isoCountryCode;
	public long amount;
	public String subject;
	public String description;
	public String currency;
	public float price;
	public int minutes;
	public int texts;
	public int expiration;
	public int[] callScope;
	public int[] textScope;
	public float baseRate;
	public String bundleID;
	public int[] countryCodeScope;
	public int[] minutesArrays;
	public int[] textsArrays;
}
