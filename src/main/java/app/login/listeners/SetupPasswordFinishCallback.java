/*
 * Permission-result callback that starts taking a photo through SetupPasswordActivity once the
 * request completes; flagged completion does nothing.
 */
package app.login.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class SetupPasswordFinishCallback implements PermissionHelper.ResultCallback {
    public final SetupPasswordActivity activity;

    public SetupPasswordFinishCallback(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is not inspected, so the photo step runs whatever the result holds.
        SetupPasswordActivity.callTakePhoto(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean selected) {}
}
