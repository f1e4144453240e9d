package app.im.common.data.group;

import app.group.session.FriendList;

/**
 * The friend invitations list under the name the search screen gives it; one kind with FriendList.
 */
public class Groups extends FriendList {
	public static final long serialVersionUID = 1L;
}
