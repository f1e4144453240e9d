/*
 * Answers the permission prompt of the launcher activity. Confirm sets the activity's restart flag
 * to true. Cancel schedules the delayed start instead.
 */
package app.login.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.login_registe.LauncherActivity;

public class LauncherPromptListener implements PermissionHelper.DialogCallback {
    public final LauncherActivity activity;

    public LauncherPromptListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        LauncherActivity.setNeedsRestart(activity, true);
    }

    @Override
    public void onCancel() {
        LauncherActivity.scheduleDelayedStartFor(activity);
    }
}
