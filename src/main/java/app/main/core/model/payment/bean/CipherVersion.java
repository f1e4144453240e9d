package app.main.core.model.payment.bean;

import java.math.BigDecimal;

/**
 * A card purchase request: who buys which product, for how much and with which card.
 */
public class CipherVersion {
	public long accountId;
	public String accountSecret;
	public String productId;
	public int quantity;
	public BigDecimal amount;
	public String currency;
	public String isoCountryCode;
	public long couponId;
	public int couponCode;
	public String platform;
	/** The amount is the coupon's discounted price. */
	public boolean discounted;
	public CardInfo cardInfo;
}
