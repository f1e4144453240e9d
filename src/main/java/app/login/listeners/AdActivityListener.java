/*
 * Permission-result callback for an AdActivity that asks the activity to recheck storage
 * permission after a request finishes; the flagged variant does so only when the flag is false.
 */
package app.login.listeners;

import app.perm.PermissionHelper.PermissionResult;
import app.perm.PermissionHelper.ResultCallback;
import ws.cysano.im.ui.login_registe.AdActivity;

/**
 * Listener for AdActivity UI interactions.
 */
public class AdActivityListener implements ResultCallback {

    public final AdActivity activity;

    public AdActivityListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionResult result) {
        AdActivity.recheckStoragePermission(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionResult result, boolean flag) {
        if (!flag) {
            AdActivity.recheckStoragePermission(activity);
        }
    }
}
