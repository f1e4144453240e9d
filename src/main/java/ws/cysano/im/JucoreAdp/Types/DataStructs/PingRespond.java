package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * The result of a ping of the servers: errorCode 0 means the best server answered.
 */
public class PingRespond {
	public int errorCode;
	public String bestServerPing;
	public int nPort;
}
