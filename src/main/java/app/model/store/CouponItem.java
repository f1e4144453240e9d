/*
 * Serializable record of one coupon: id, code, count and two time bounds.
 */
package app.model.store;

import java.io.Serializable;

public class CouponItem implements Serializable
{
	public static final long serialVersionUID = 1L;

	public int id;
	public String code;
	public int count;
	public long validFrom;
	public long expiresAt;
}
