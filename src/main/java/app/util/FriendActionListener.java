/*
 * Permission callback that starts a VoIP call to the stored friend with the stored text from the
 * stored activity once a permission request completes; the flagged variant does nothing.
 */
package app.util;

import android.app.Activity;

import app.perm.PermissionHelper;
import ws.cysano.im.model.friends.Friend;

/**
 * Helper to facilitate activity follow up on successful permission check for
 * calls.
 */
public final class FriendActionListener implements PermissionHelper.ResultCallback {

    public final Activity activity;

    public final Friend friend;

    public final String text;

    public FriendActionListener(Activity activity, Friend friend, String text) {
        this.activity = activity;
        this.friend = friend;
        this.text = text;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // Runs regardless of what the permission result reports.
        PhoneCallUtil.callVoip(activity, friend, text);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean state) {
        // not used
    }
}
