package app.main.core.model.payment.bean;

/**
 * The fraud-check data a card purchase carries: a session id made for the request and the
 * merchant id.
 */
public class DeviceInfo {
	public String sessionId;
	public String merchantId;
}
