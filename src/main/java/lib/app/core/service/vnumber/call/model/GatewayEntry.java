package lib.app.core.service.vnumber.call.model;

/**
 * One SIP gateway of a phone call request: its id, server address and the number it dials from;
 * the lengths travel with their strings.
 */
public class GatewayEntry {

	public int time;
	public String text;
	public int code;
	public String source;
	public int level;
	public short flags;
}
