package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.util.Vector;

/**
 * A request to create a group with its first members.
 */
public class AddGroupCmd {
	public int enum_group_type;
	public String groupName;
	public String publicKey;
	public boolean bAddtoFriendList;
	public Vector<GroupContact> userToAdd;
}
