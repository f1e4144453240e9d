/*
 * Permission callback for FeedbackActivity. When the permission request completes normally it
 * triggers the activity's submit step, and it ignores the flagged completion.
 */
package app.lock.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.others.FeedbackActivity;

public class FeedbackListener implements PermissionHelper.ResultCallback {
    public final FeedbackActivity activity;

    public FeedbackListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult permissionResult, boolean isFlagged) {
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult permissionResult) {
        FeedbackActivity.triggerSubmit(activity);
    }
}
