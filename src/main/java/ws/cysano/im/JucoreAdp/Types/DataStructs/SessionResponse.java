package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.io.Serializable;

/**
 * The outcome of creating or joining a call session: reason 0 means done.
 */
public class SessionResponse implements Serializable {
	public long sessionId;
	public int reason;
}
