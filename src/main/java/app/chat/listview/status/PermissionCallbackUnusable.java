/*
 * Captures the arguments of TelviVexDialogs.showUnusableDialog and replays that call from
 * onComplete once the permission request finishes; a flagged completion shows no dialog.
 */
package app.chat.listview.status;

import android.app.Activity;

import app.perm.PermissionHelper;

public final class PermissionCallbackUnusable implements PermissionHelper.ResultCallback {
    public final String number;
    public final String displayName;
    public final String countryCode;
    public final Activity activity;

    public PermissionCallbackUnusable(String number, String displayName, String countryCode, Activity activity) {
        this.number = number;
        this.displayName = displayName;
        this.countryCode = countryCode;
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // displayName returns to the phoneNumber position it was taken from, so the replayed call
        // matches the original.
        TelviVexDialogs.showUnusableDialog(number, displayName, countryCode, activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {
    }
}
