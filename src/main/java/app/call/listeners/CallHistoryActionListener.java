/*
 * Permission callback that, once a permission request completes, handles the stored view as a
 * clicked call-history record in the stored fragment. The flagged completion is ignored.
 */
package app.call.listeners;

import android.view.View;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;

public class CallHistoryActionListener implements PermissionHelper.ResultCallback {
    public final CallHistoryManagerFragment fragment;
    public final View view;

    public CallHistoryActionListener(CallHistoryManagerFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is not inspected, so the record handler runs whatever the permission outcome
        // was.
        CallHistoryManagerFragment.onRecordClicked(fragment, view);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
    }
}
