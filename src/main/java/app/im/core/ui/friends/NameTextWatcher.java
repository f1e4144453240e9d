package app.im.core.ui.friends;

import android.widget.EditText;

import app.ui.dialog2.CustomDialog;
import app.friends.listeners.SearchInputWatcher;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

/**
 * The name field of the your-name dialog (continue only with a name): SearchInputWatcher under
 * the name the screen uses.
 */
public class NameTextWatcher extends SearchInputWatcher {
	public NameTextWatcher(SearchContactFriendActivity activity, EditText text, CustomDialog dialog) {
		super(activity, text, dialog);
	}
}
