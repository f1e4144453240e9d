package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.io.Serializable;

/**
 * The outcome of creating or joining a call stream: result 0 means done.
 */
public class StreamResponse implements Serializable {
	public long streamID;
	public int result;
}
