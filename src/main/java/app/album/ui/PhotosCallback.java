/*
 * Permission-result callback for the photos screen: on completion it passes the folder path and
 * name captured at construction to PhotosActivity.moveCameraPhotosToAlbum, while the flagged
 * completion has an empty body.
 */
package app.album.ui;

import app.perm.PermissionHelper.PermissionResult;
import app.perm.PermissionHelper.ResultCallback;
import ws.cysano.im.ui.albums.PhotosActivity;

public class PhotosCallback implements ResultCallback {
	public final PhotosActivity activity;
	public final String folderPath;
	public final String folderName;

	public PhotosCallback(PhotosActivity activity, String folderPath, String folderName) {
		this.activity = activity;
		this.folderPath = folderPath;
		this.folderName = folderName;
	}

	@Override
	public void onComplete(PermissionResult result) {
		PhotosActivity.moveCameraPhotosToAlbum(activity, folderPath, folderName);
	}

	@Override
	public void onCompleteFlagged(PermissionResult result, boolean flag) {
	}
}
