package app.telvivex.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

/**
 * Answers the call on the receive-call screen once a permission request completes, whatever the
 * result holds.
 */
public class ReceiveCallStateListener implements PermissionHelper.ResultCallback {

    public final PrivateReceiveCallActivity activity;

    public ReceiveCallStateListener(PrivateReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        PrivateReceiveCallActivity.triggerAnswerCall(activity);
    }

    /**
     * Flagged results are ignored and do not answer the call.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {
    }

}
