/*
 * Advances the first-login flow once the permission request completes normally, by running the
 * activity's next-step logic.
 */
package app.account.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.my_account.FirstLoginActivity;

/**
 * PermissionHelper callback for the permission result
 * Triggers proceed to next step
 */
public class FirstLoginFinishListener implements PermissionHelper.ResultCallback {
    public final FirstLoginActivity activity;

    public FirstLoginFinishListener(FirstLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        FirstLoginActivity.runOnNextClicked(activity);
    }

    /**
     * A flagged result, whether from the camera or not, is ignored and does not advance the flow.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean fromCamera) {
    }
}
