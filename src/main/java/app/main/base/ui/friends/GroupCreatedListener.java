package app.main.base.ui.friends;

import app.friend.listeners.GroupChatOpenListener;

import ws.cysano.im.ui.friends.MsgChooseFriendActivity;

/**
 * The group made from the chosen friends is ready: its chat opens (GroupChatOpenListener).
 */
public class GroupCreatedListener extends GroupChatOpenListener {

	public GroupCreatedListener(MsgChooseFriendActivity activity) {
		super(activity);
	}
}
