/*
 * Permission result callback for the launcher activity. A plain completion schedules the delayed
 * start. A flagged completion schedules it only when called is false, so a true flag leaves the
 * start to other code.
 */
package app.login.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.login_registe.LauncherActivity;

public class LauncherSyncListener implements PermissionHelper.ResultCallback {
    public final LauncherActivity activity;

    public LauncherSyncListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        LauncherActivity.scheduleDelayedStartFor(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean called) {
        if (!called) {
            LauncherActivity.scheduleDelayedStartFor(activity);
        }
    }
}
