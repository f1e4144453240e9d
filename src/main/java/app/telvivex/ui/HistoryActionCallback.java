/*
 * Permission callback for the history screen: once the request completes, it shows the unusable
 * dialog with the text, flag and detail captured at construction.
 */
package app.telvivex.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;

public class HistoryActionCallback implements PermissionHelper.ResultCallback {
    public final boolean flag;
    public final String detail;
    public final String text;
    public final PrivateHistoryActivity activity;

    public HistoryActionCallback(PrivateHistoryActivity activity, String text, boolean flag, String detail) {
        this.activity = activity;
        this.text = text;
        this.flag = flag;
        this.detail = detail;
    }

    /**
     * The permission result is not inspected, so the dialog appears whether or not access was
     * granted.
     */
    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        PrivateHistoryActivity.performShowUnusableDialog(activity, text, flag, detail);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore) {
    }
}
