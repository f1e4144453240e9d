package app.ui.dialog;

import android.Manifest;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.MainActivity;

public class StoragePermissionCallback implements PermissionHelper.DialogCallback {
    public final MainActivity activity;

    public StoragePermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // The refresh runs only while WRITE_EXTERNAL_STORAGE is still denied.
        if (PermissionHelper.isPermissionDenied(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            MainActivity.callSuperRefresh(activity);
        }
    }

    @Override
    public void onCancel() {
        // Cancelling starts the storage permission check again.
        MainActivity.callCheckStoragePermission(activity);
    }
}
