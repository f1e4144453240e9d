package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A card purchase as the app sends it to the billing server.
 */
public class BrainTreePurchaseParam {
	public String productId;
	public int quantity;
	public float amount;
	public String currency;
	public String isoCountryCode;
	public int couponId;
	public int couponCode;
	public String platform;
	public String number;
	public String cvv;
	public String month;
	public String year;
	public String deviceData;
	public String buyInfo;
	public String action;
}
