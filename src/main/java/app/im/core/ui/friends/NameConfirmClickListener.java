package app.im.core.ui.friends;

import android.widget.EditText;

import app.friends.listeners.SearchContactQueryListener;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

/**
 * Continue of the your-name dialog (saves the name and sends it to the server):
 * SearchContactQueryListener under the name the screen uses.
 */
public class NameConfirmClickListener extends SearchContactQueryListener {
	public NameConfirmClickListener(SearchContactFriendActivity activity, EditText text) {
		super(activity, text);
	}
}
