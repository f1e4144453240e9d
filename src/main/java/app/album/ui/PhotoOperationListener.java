/*
 * Permission callback for the photo screen that starts the album import once the permission
 * request completes.
 */
package app.album.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.albums.PhotosActivity;

public class PhotoOperationListener implements PermissionHelper.ResultCallback {
    public final PhotosActivity photosActivity;

    public PhotoOperationListener(PhotosActivity photosActivity) {
        this.photosActivity = photosActivity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        PhotosActivity.runImportAlbum(photosActivity);
    }

    /**
     * Flagged outcomes are left empty, so this path starts no import.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean isAnyFlagged) {
    }
}
