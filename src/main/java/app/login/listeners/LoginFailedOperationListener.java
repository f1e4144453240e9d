/*
 * Permission callback that passes the stored location record to the activity's openLocationFor
 * when onComplete fires; onCompleteFlagged does nothing.
 */
package app.login.listeners;

import app.net.task.LocationInfo;
import app.perm.PermissionHelper;
import ws.cysano.im.ui.login_registe.LoginFailedListActivity;

public class LoginFailedOperationListener implements PermissionHelper.ResultCallback {
    public final LoginFailedListActivity activity;
    public final LocationInfo location;

    public LoginFailedOperationListener(LoginFailedListActivity activity, LocationInfo location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is not inspected, so the record is opened for any result delivered here.
        LoginFailedListActivity.openLocationFor(activity, location);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean doNotAskAgain) {

    }
}
