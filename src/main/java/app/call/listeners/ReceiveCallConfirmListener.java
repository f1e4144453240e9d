/*
 * Permission callback that keeps the tapped view until the permission request finishes, then
 * passes it to ReceiveCallActivity.doAnswer. onComplete does this whatever the PermissionResult
 * holds. onCompleteFlagged is empty, so that result never answers the call.
 */
package app.call.listeners;

import android.view.View;

import app.perm.PermissionHelper.PermissionResult;
import app.perm.PermissionHelper.ResultCallback;
import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Permission result callback that invokes the answer click handler.
 */
public class ReceiveCallConfirmListener implements ResultCallback {
    public final ReceiveCallActivity activity;
    public final View view;

    public ReceiveCallConfirmListener(ReceiveCallActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onComplete(PermissionResult result) {
        ReceiveCallActivity.doAnswer(activity, view);
    }

    @Override
    public void onCompleteFlagged(PermissionResult result, boolean showDialog) {
    }
}
