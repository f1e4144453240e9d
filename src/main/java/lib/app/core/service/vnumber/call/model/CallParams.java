package lib.app.core.service.vnumber.call.model;

import java.util.ArrayList;

/**
 * The call request sent to the call agent once the server grants a phone call: caller number
 * (path), destination (region), transaction (lastSync), security token (key), balance (stamp,
 * scaled by 10000), notify times (width, height) and the gateways (items).
 */
public class CallParams {

	public int version;
	public int mode;
	public String host;
	public int proto;
	public int retry;
	public int port;
	public String path;
	public int timeout;
	public long interval;
	public int enabled;
	public String region;
	public int batch;
	public long lastSync;
	public String key;
	public int limit;
	public long stamp;
	public short width;
	public short height;
	public int option;
	public int count;
	public int max;
	public int state;
	public byte kind;
	public ArrayList<GatewayEntry> items = new ArrayList<GatewayEntry>();
}
