package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.io.Serializable;
import java.util.Vector;

/**
 * The users the server found for the uploaded address book.
 */
public class QuerySystemContactsResponse implements Serializable {
	public Vector<SystemContactElemementResponse> queryResult;
}
