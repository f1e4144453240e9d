package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.io.Serializable;

/**
 * A user as a member of a group.
 */
public class GroupContact implements Serializable {
	public long userID;
	public long publicUserId;
	public String displayName;
}
