package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.io.Serializable;

/**
 * The outcome of a connection to the server: result 0 means connected.
 */
public class ClientConnectedIndication implements Serializable {
	public int result;
}
