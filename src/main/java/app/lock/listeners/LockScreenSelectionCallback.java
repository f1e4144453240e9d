/*
 * Implements both PermissionHelper result callbacks with empty bodies, so no permission result
 * reaching this callback triggers anything. It only holds the LockScreenSetActivity passed to its
 * constructor.
 */
package app.lock.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.others.LockScreenSetActivity;

// Anonymous ResultCallback for LockScreenSetActivity that does nothing on completion.
public class LockScreenSelectionCallback implements PermissionHelper.ResultCallback {

    public final LockScreenSetActivity activity;

    public LockScreenSelectionCallback(LockScreenSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean isMaxRequests) {
    }
}
