/*
 * Background move of the selection screen's items into another album. Each item whose photo or
 * video file still exists is recorded as moved and has its database row reassigned to albumPath,
 * while items with missing files go to the broken list. Every item posts message 5 with the album
 * label so the handler advances progress, and clearing the moving flag stops the loop before the
 * next item.
 */
package app.album.ui;

import java.io.File;

import app.telvivex.db.AlbumDataTableOperation;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.SelectAlbumActivity;

public class FileMoveThread extends Thread {
	public final String label;
	public final String albumPath;
	public final SelectAlbumActivity activity;

	public FileMoveThread(SelectAlbumActivity activity, String albumPath, String label) {
		this.activity = activity;
		this.albumPath = albumPath;
		this.label = label;
	}

	@Override
	public void run() {
		for (AlbumData albumData : SelectAlbumActivity.getAlbumDataList(activity)) {
			if (!SelectAlbumActivity.isMoving(activity)) {
				break;
			}
			File file = new File(albumData.videoFlag == 0 ? albumData.imageUrl : albumData.videoUrl);
			if (file.exists()) {
				SelectAlbumActivity.getMovedAlbums(activity).add(albumData);
				AlbumDataTableOperation.replaceAlbumDataIndex(albumPath, String.valueOf(albumData.id), activity);
			} else {
				activity.brokenAlbums.add(albumData);
			}
			activity.handler.obtainMessage(5, label).sendToTarget();
		}

	}
}
