/*
 * Reports deletion of the images directory itself: only null-path delete events are logged, and
 * single file deletions are ignored.
 */
package app.broadcast;

import android.os.FileObserver;

import app.analytics.GaReporter;
import app.util.DateFormats;

import ws.cysano.im.ui.KexinApp;

public class ImagesDirObserver extends FileObserver {

	public ImagesDirObserver(DeleteWatcher deleteWatcher, String path, int mask) {
		super(path,mask);
	    this.watcher = deleteWatcher;
	}
	public final DeleteWatcher watcher;
	@Override
	public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.DELETE:
            case FileObserver.DELETE_SELF:
                if (path == null) {
                    long currentTime = DateFormats.currentTimeMillis();
                    GaReporter.logEventIfNotNull(KexinApp.getInstance(),"error","photo_continuous_delete_images_directory_delete",DeleteWatcher.getUserIdString(watcher),currentTime);
                }
                break;
            default:
                break;
        }
	}
}
