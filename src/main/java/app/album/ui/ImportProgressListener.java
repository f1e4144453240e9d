/*
 * Permission-result callback for the import screen. When the permission request completes,
 * onComplete starts the import on the activity; the flagged variant does nothing.
 */
package app.album.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.albums.ImportPhotosGridActivity;

public class ImportProgressListener implements PermissionHelper.ResultCallback {
    public final ImportPhotosGridActivity activity;

    public ImportProgressListener(ImportPhotosGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        ImportPhotosGridActivity.startImport(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
    }
}
