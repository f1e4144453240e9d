/*
 * Permission callback that repeats PhotoPickerUtil.takePhoto with the stored activity, file path
 * and request code once the camera permission request completes.
 */
package app.util;

import android.app.Activity;

import app.perm.PermissionHelper;

public final class CameraPermissionCallback implements PermissionHelper.ResultCallback {
    public final Activity activity;
    public final String filePath;
    public final int requestCode;

    public CameraPermissionCallback(Activity activity, String filePath, int requestCode) {
        this.activity = activity;
        this.filePath = filePath;
        this.requestCode = requestCode;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // takePhoto checks the permissions again before it launches the camera.
        PhotoPickerUtil.takePhoto(activity, filePath, requestCode);
    }

    /**
     * The flagged completion does nothing, so no capture follows from it.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean showPermissionDialog) {
    }
}
