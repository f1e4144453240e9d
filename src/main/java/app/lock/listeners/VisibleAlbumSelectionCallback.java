/*
 * Opens the album at the position given at construction once a permission request completes
 * normally. A flagged completion does nothing whatever isMaxRequests holds, so that album is not
 * opened.
 */
package app.lock.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.others.VisibleAlbumListActivity;

// Anonymous ResultCallback for VisibleAlbumListActivity.
// Opens the album at the given position on completion.
public class VisibleAlbumSelectionCallback implements PermissionHelper.ResultCallback {

    public final VisibleAlbumListActivity activity;
    /**
     * Index captured at construction and passed unchanged to openAlbumAt.
     */
    public final int position;

    public VisibleAlbumSelectionCallback(VisibleAlbumListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        VisibleAlbumListActivity.openAlbumAt(activity, position);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean isMaxRequests) {
    }
}
