/*
 * Carries a number and a history entry through a permission request so the activity can place the
 * call with them once the request completes. onComplete calls performCall with both values.
 * onCompleteFlagged does nothing, so a flagged completion places no call.
 */
package app.telvivex.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;

import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.performCall;

public class HistoryConfirmCallback implements PermissionHelper.ResultCallback {

    public final PrivateHistoryActivity activity;
    public final String number;
    public final HistoryBean bean;

    public HistoryConfirmCallback(PrivateHistoryActivity activity, String number, HistoryBean bean) {
        this.activity = activity;
        this.number = number;
        this.bean = bean;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        performCall(activity, number, bean);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean shadowMode) {
    }

}
