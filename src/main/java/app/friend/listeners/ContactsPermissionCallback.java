/*
 * Permission callback for the SMS invite screen: whatever the result, onComplete reloads the
 * contacts, and the flagged variant does nothing.
 */
package app.friend.listeners;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.friends.SMSInviteFriendActivity;

public class ContactsPermissionCallback implements PermissionHelper.ResultCallback {

    public final SMSInviteFriendActivity activity;

    public ContactsPermissionCallback(SMSInviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean isFlagged) { }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is never inspected, so a denial also triggers the reload.
        SMSInviteFriendActivity.reloadContacts(activity);
    }
}
