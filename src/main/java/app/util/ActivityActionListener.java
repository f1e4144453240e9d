/*
 * Permission callback that places a phone call to the stored text from the stored activity once a
 * permission request completes; the flagged variant does nothing.
 */
package app.util;

import android.app.Activity;

import app.perm.PermissionHelper;

/**
 * Class used for activity use and call phone.
 */
public final class ActivityActionListener implements PermissionHelper.ResultCallback {

    public final Activity activity;

    public final String text;

    public ActivityActionListener(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The permission result is not inspected, so the call is attempted whatever outcome it
        // reports.
        PhoneCallUtil.callPhone(activity, text);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean state) {
        // not used
    }
}
