/*
 * Permission-result callback whose two methods both do nothing, so a request using it has no
 * follow-up action on plain or flagged completion.
 */
package app.login.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class SetupPasswordEmptyConnectionListener implements PermissionHelper.ResultCallback {
    public final SetupPasswordActivity activity;

    public SetupPasswordEmptyConnectionListener(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {}

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean selected) {}
}
