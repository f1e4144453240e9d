package app.common.base.ui.friends;

import app.friend.listeners.InviteShareHandler;
import ws.cysano.im.ui.friends.AddFriendActivity;

/**
 * The add-friend screen's handler (InviteShareHandler): message 1 shares the invite text through
 * the installed channel, message 2 sends it to Messenger.
 */
public class AddFriendHandler extends InviteShareHandler {

	public AddFriendHandler(AddFriendActivity activity) {
		super(activity);
	}
}
