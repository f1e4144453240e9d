package app.im.common.ui.friends;

import app.friend.listeners.ContactUploadProgressListener;
import ws.cysano.im.ui.friends.SearchFriendActivity;

/**
 * Progress of the contact upload on the search-friend screen: ContactUploadProgressListener under
 * the name the screen uses.
 */
public class SearchFriendUploadListener extends ContactUploadProgressListener {
	public SearchFriendUploadListener(SearchFriendActivity activity) {
		super(activity);
	}
}
