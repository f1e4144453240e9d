/*
 * Permission-result callback for the album list screen: once the permission request completes it
 * opens the camera through the held activity, while the flagged completion has an empty body.
 */
package app.album.ui;

import app.perm.PermissionHelper.PermissionResult;
import app.perm.PermissionHelper.ResultCallback;
import ws.cysano.im.ui.albums.AlbumDataListActivity;

public class AlbumDataCallback implements ResultCallback {
	public final AlbumDataListActivity activity;

	public AlbumDataCallback(AlbumDataListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(PermissionResult result) {
		activity.openCamera();
	}

	@Override
	public void onCompleteFlagged(PermissionResult result, boolean flag) {
	}

}
