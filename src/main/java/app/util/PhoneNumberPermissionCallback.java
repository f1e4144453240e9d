/*
 * Permission callback that calls PhoneCallUtil.getPhoneNumber again once the READ_PHONE_STATE
 * request completes.
 */
package app.util;

import android.app.Activity;

import app.perm.PermissionHelper;

public final class PhoneNumberPermissionCallback implements PermissionHelper.ResultCallback {
    public final Activity activity;

    public PhoneNumberPermissionCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The returned number is not used; this call only repeats the lookup.
        PhoneCallUtil.getPhoneNumber(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean showPermissionDialog) {
    }
}
