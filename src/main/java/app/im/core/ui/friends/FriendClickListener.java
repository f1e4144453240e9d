package app.im.core.ui.friends;

import app.friends.listeners.SearchContactClickListener;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

/**
 * Clicks in the rows of the contact search list (call, message, details, invite):
 * SearchContactClickListener under the name the screen uses.
 */
public class FriendClickListener extends SearchContactClickListener {
	public FriendClickListener(SearchContactFriendActivity activity) {
		super(activity);
	}
}
