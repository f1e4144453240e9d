/*
 * Permission callback that shows the unusable-number dialog for a history entry once a permission
 * request finishes.
 */
package app.call.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;

public class HistoryActionCallback implements PermissionHelper.ResultCallback {
    public final CallHistoryManagerFragment fragment;
    public final HistoryBean bean;
    public final boolean flag;

    public HistoryActionCallback(CallHistoryManagerFragment fragment, HistoryBean bean, boolean flag) {
        this.fragment = fragment;
        this.bean = bean;
        this.flag = flag;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // Every completion shows the dialog, whatever the result holds. The bean and flag are
        // passed through unchanged.
        CallHistoryManagerFragment.showUnusableNumberDialog(fragment, bean, flag);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean indicator) {
    }
}
