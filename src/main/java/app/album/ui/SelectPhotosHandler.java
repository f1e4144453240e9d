/*
 * Main-thread handler for the photo selection screen that reacts only to message 7, by refreshing
 * the photo list; every other message is ignored.
 */
package app.album.ui;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.albums.SelectPhotosActivity;

public class SelectPhotosHandler extends Handler {
	public final SelectPhotosActivity activity;

	public SelectPhotosHandler(SelectPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 7) {
			SelectPhotosActivity.refreshPhotos(activity);
		}
	}
}
