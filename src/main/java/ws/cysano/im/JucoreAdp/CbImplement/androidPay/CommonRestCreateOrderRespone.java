package ws.cysano.im.JucoreAdp.CbImplement.androidPay;

/**
 * The answer to creating an in-app purchase order: the payload the store purchase must carry.
 */
public class CommonRestCreateOrderRespone {
	public int errCode;
	public String errReason;
	public String developerPayload;
}
