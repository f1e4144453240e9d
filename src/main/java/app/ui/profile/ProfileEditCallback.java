/*
 * Permission result callback for the profile edit screen. A completed request starts taking a
 * photo, while a flagged result, cancelled or not, does nothing.
 */
package app.ui.profile;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.user.MyProfileEditActivity;

/**
 * Handles a photo selection action.
 */
public class ProfileEditCallback implements PermissionHelper.ResultCallback {

    public final MyProfileEditActivity activity;

    public ProfileEditCallback(MyProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result's contents are not checked; reaching this method is enough to start the photo
        // step.
        MyProfileEditActivity.callStartTakePhoto(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean cancelled) {
    }
}
