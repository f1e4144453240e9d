/*
 * Refreshes the choose-friend list adapter once a permission request finishes.
 */
package app.friend.listeners;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.friends.ChooseFriendActivity;

public class ContactSelectCallback implements PermissionHelper.ResultCallback {
    public final ChooseFriendActivity activity;

    public ContactSelectCallback(ChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult requestResult) {
        ChooseFriendActivity.refreshAdapterFor(activity);
    }

    /**
     * The flagged variant does nothing.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult requestResult, boolean result) {

    }
}
