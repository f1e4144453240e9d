package app.call.listeners;

import android.view.View;

import app.perm.PermissionHelper.PermissionResult;
import app.perm.PermissionHelper.ResultCallback;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;

/**
 * Callback that calls onCallIconClicked on the activity with the clicked view
 * once the request completes.
 */
public class CallHistoryPopupListener implements ResultCallback {

    public final CallHistoryManagerActivity activity;
    public final View view;

    public CallHistoryPopupListener(CallHistoryManagerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * The result is not inspected. Completion always goes on to the call icon action with the
     * stored view.
     */
    @Override
    public void onComplete(PermissionResult result) {
        activity.clickCall(view);
    }

    /**
     * A flagged completion does nothing, so only onComplete leads to the call.
     */
    @Override
    public void onCompleteFlagged(PermissionResult result, boolean hasPermission) {
        // No-op
    }
}
