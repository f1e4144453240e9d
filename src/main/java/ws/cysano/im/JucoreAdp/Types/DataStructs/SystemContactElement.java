package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.util.Vector;

/**
 * An address book entry as the app uploads it (numbers as hashes).
 */
public class SystemContactElement {
	public int localId;
	public String displayName;
	public Vector<String> aPhoneNumbers;
}
