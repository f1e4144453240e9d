/*
 * Routes permission results back to LockoutActivity. A plain completion calls
 * runHandleWrongPassword. A flagged completion first sets the activity's permission flag to true,
 * then calls runHandleWrongPassword only when isMaxRequests is false.
 */
package app.lock.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.others.LockoutActivity;

// Anonymous ResultCallback for LockoutActivity.
//   onComplete                              -> checkPermissionsAndUnlock
//   onCompleteFlagged(isMaxRequests=true)   -> setPermissionFlag(true)
//   onCompleteFlagged(isMaxRequests=false)  -> setPermissionFlag(true); checkPermissionsAndUnlock
public class LockoutSelectionCallback implements PermissionHelper.ResultCallback {

    public final LockoutActivity activity;

    public LockoutSelectionCallback(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        LockoutActivity.runHandleWrongPassword(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean isMaxRequests) {
        // The flag is set in both flagged cases, so it is already true by the time
        // runHandleWrongPassword runs.
        LockoutActivity.setPermissionFlag(activity, true);
        if (!isMaxRequests) {
            LockoutActivity.runHandleWrongPassword(activity);
        }
    }
}
