/*
 * Permission result callback for the sign-in screen. A plain completion calls onSyncComplete. A
 * flagged completion first marks the activity as syncing, then calls onSyncComplete only when
 * called is false.
 */
package app.login.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.login_registe.SignInActivity;

public class SignInSyncListener implements PermissionHelper.ResultCallback {
    public final SignInActivity activity;

    public SignInSyncListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        SignInActivity.onSyncComplete(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean called) {
        SignInActivity.setSyncing(activity, true);
        if (!called) {
            SignInActivity.onSyncComplete(activity);
        }
    }
}
