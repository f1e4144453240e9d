package app.im.core.ui.friends;

import app.friends.listeners.SearchContactClickListener3;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

/**
 * Clicks on the screen's own rows (private dialer, reconnect, my profile):
 * SearchContactClickListener3 under the name the screen uses.
 */
public class InviteClickListener extends SearchContactClickListener3 {
	public InviteClickListener(SearchContactFriendActivity activity) {
		super(activity);
	}
}
