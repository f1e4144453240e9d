/*
 * Permission callback for the select-contact screen that reloads its contact data once the
 * permission request completes.
 */
package app.contacts.handler;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.contacts.SelectContactActivity;

/**
 * Permission result callback for the select contact activity.
 */
public class SelectContactConfirmListener implements PermissionHelper.ResultCallback {
    public final SelectContactActivity activity;

    public SelectContactConfirmListener(SelectContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is not inspected; any completion triggers the reload.
        SelectContactActivity.refreshData(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {
        // No-op
    }
}
