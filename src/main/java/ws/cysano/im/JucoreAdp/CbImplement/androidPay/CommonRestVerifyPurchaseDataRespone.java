package ws.cysano.im.JucoreAdp.CbImplement.androidPay;

/**
 * The answer to verifying a store purchase, with the order's payload.
 */
public class CommonRestVerifyPurchaseDataRespone {
	public int errCode;
	public String errReason;
	public String developerPayload;
}
