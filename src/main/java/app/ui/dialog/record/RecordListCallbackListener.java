/*
 * Permission callback for the record list screen. onComplete calls onRecordButtonClicked without
 * inspecting the result, and the flagged variant does nothing.
 */
package app.ui.dialog.record;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.record.RecordListActivity;

public class RecordListCallbackListener implements PermissionHelper.ResultCallback {
    public final RecordListActivity activity;

    public RecordListCallbackListener(RecordListActivity activity)
    {
        this.activity = activity;
    }

    public void onComplete(PermissionHelper.PermissionResult result)
    {
        activity.onRecordButtonClicked();
    }

    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore)
    {
    }
}
