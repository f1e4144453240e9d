package app.album.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.albums.ImportPhotosGridActivity;

/**
 * Runs the import once the permission request completes.
 */
public class ImportProgressListener implements PermissionHelper.ResultCallback {
    public final ImportPhotosGridActivity activity;

    public ImportProgressListener(ImportPhotosGridActivity paramImportPhotosGridActivity) {
        this.activity = paramImportPhotosGridActivity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult paramPermissionResult) {
        // Import starts whatever the result holds.
        ImportPhotosGridActivity.startImport(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult paramPermissionResult, boolean paramBoolean) {
    }
}
