/*
 * Permission callback that holds a history entry and a delete flag until the permission request
 * finishes. onComplete passes both to showUnusableDialog whatever the PermissionResult says.
 * onCompleteFlagged is empty, so that path shows no dialog.
 */
package app.call.listeners;

import app.perm.PermissionHelper.PermissionResult;
import app.perm.PermissionHelper.ResultCallback;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;

/**
 * Permission result callback that shows the unusable call log dialog.
 */
public class CallHistoryConfirmListener implements ResultCallback {
    public final CallHistoryManagerActivity activity;
    public final HistoryBean bean;
    /**
     * Passed unchanged to showUnusableDialog.
     */
    public final boolean deleteFlag;

    public CallHistoryConfirmListener(CallHistoryManagerActivity activity,
                                HistoryBean bean, boolean deleteFlag) {
        this.activity = activity;
        this.bean = bean;
        this.deleteFlag = deleteFlag;
    }

    @Override
    public void onComplete(PermissionResult result) {
        activity.showUnusableDialog(bean, deleteFlag);
    }

    @Override
    public void onCompleteFlagged(PermissionResult result, boolean showDialog) {
    }
}
