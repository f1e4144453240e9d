package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.io.Serializable;

/**
 * An address book entry the server matched to a user.
 */
public class SystemContactElemementResponse implements Serializable {
	public int localId;
	public long foundUserID;
	public long publicUserID;
	public String matchedPhoneNumber;
	public String matchedEmail;
}
