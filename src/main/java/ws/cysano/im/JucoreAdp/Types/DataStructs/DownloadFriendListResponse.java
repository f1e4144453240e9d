package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.io.Serializable;
import java.util.Vector;

/**
 * The account's friend list as the server keeps it.
 */
public class DownloadFriendListResponse implements Serializable {
	public Vector<Friend> frends;
}
