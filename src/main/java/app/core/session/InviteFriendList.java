package app.core.session;

import app.im.common.data.group.Groups;

/**
 * The friend invitations waiting for an answer (AppState.getGroups()); one kind with FriendList,
 * under the names its users give it.
 */
public class InviteFriendList extends Groups {
	public static final long serialVersionUID = 1L;
}
