package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A call recording on the server: where to fetch it and how long it is (seconds).
 */
public class CallRecordInfo {
	public String url;
	public int duration;
}
