package ws.cysano.im.JucoreAdp.AdaptorToJni.SystemContext;

/**
 * What the core asks of the device about its network and place.
 */
public interface ISystemContext {
	String getLocalIpAddress();

	String getCarrierInfo();

	String getCarrierInfoMCC();

	String getCarrierInfoMNC();

	String getTimeZone();
}
