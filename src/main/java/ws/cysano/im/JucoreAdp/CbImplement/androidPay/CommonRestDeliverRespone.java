package ws.cysano.im.JucoreAdp.CbImplement.androidPay;

/**
 * The answer to delivering a verified purchase: the calling plan it became and its coupon.
 */
public class CommonRestDeliverRespone {
	public int errCode;
	public String developerPayload;
	public int callPlanId;
	public String couponId;
}
