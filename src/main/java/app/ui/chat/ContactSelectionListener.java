/*
 * Receives the outcome of a permission request for the contact picker. onComplete reloads the list
 * through the activity, while onCompleteFlagged, which also reports isDeny, leaves the screen
 * unchanged.
 */
package app.ui.chat;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.chat.ChooseChatContactsActivity;

public class ContactSelectionListener implements PermissionHelper.ResultCallback {
	
	public final ChooseChatContactsActivity activity;

	public ContactSelectionListener(ChooseChatContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		ChooseChatContactsActivity.callRefreshList(activity);
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean isDeny) {
	}
}
