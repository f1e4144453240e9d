package app.ui.dialog;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.MainActivity;

public class ConfirmDialogCallback implements PermissionHelper.ResultCallback {
    public final MainActivity activity;

    public ConfirmDialogCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Plain completion is ignored; only the flagged variant acts.
     */
    @Override
    public void onComplete(PermissionHelper.PermissionResult permissionResult) {
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult permissionResult, boolean recheck) {
        // A null result or a cleared storageFlag ends here.
        if (permissionResult == null || !permissionResult.storageFlag) return;

        // When recheck is true nothing runs, so the storage check is not triggered again.
        if (!recheck) {
            MainActivity.callCheckStoragePermission(activity);
        }
    }
}
