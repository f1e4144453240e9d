/*
 * Permission callback that passes the stored usage record to the activity's openLocationFor when
 * onComplete fires; onCompleteFlagged does nothing.
 */
package app.login.listeners;

import app.net.task.UsageStats;
import app.perm.PermissionHelper;
import ws.cysano.im.ui.login_registe.LoginSuccessListActivity;

public class LoginSuccessOperationListener implements PermissionHelper.ResultCallback {
    public final LoginSuccessListActivity activity;
    public final UsageStats usageStats;

    public LoginSuccessOperationListener(LoginSuccessListActivity activity, UsageStats usageStats) {
        this.activity = activity;
        this.usageStats = usageStats;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is not inspected, so the record is opened for any result delivered here.
        LoginSuccessListActivity.openLocationFor(activity, usageStats);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean doNotAskAgain) {

    }
}
