/*
 * Permission-result callback that, once the request completes, hands its stored fragment and
 * intent to the fragment's picker-based private call start.
 */
package app.friends.listeners;

import android.content.Intent;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class AddFriendCallback implements PermissionHelper.ResultCallback {
    public final FriendFragment fragment;
    public final Intent intent;

    public AddFriendCallback(FriendFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        FriendFragment.callStartPrivateCallFromPicker(fragment, intent);
    }

    /**
     * The flagged completion is ignored, so in this class only onComplete starts a call.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean secondaryFlag) {
    }
}
