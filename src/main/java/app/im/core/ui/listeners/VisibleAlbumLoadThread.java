package app.im.core.ui.listeners;

import ws.cysano.im.ui.others.VisibleAlbumListActivity;

/**
 * Loads the album list off the main thread: the app's own albums for album type 2, the phone's
 * photo folders otherwise; then message 4 has the screen show them.
 */
public class VisibleAlbumLoadThread extends Thread {
	public final VisibleAlbumListActivity activity;

	public VisibleAlbumLoadThread(VisibleAlbumListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.albumType == 2) {
			activity.loadAlbums();
		} else {
			activity.loadBuckets();
		}
		if (!activity.destroyed) {
			activity.handler.sendEmptyMessage(4);
		}
	}
}
