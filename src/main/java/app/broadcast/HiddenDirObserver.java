/*
 * Logs removal of the hidden directory and detects bursts of file deletions inside it. Each delete
 * within 5000 ms of the previous one raises the shared count; a longer gap resets it to 0. When
 * the count reaches 20, an event is reported and the count starts again.
 */
package app.broadcast;

import android.os.FileObserver;

import app.analytics.GaReporter;
import app.util.DateFormats;

import ws.cysano.im.ui.KexinApp;

public class HiddenDirObserver extends FileObserver {

	public HiddenDirObserver(DeleteWatcher deleteWatcher, String path, int mask) {
		super(path,mask);
	    this.watcher = deleteWatcher;
	}
	public final DeleteWatcher watcher;
	@Override
	public void onEvent(int event, String path) {
        switch (event){
            case FileObserver.DELETE:
            case FileObserver.DELETE_SELF:
                long currentTime = DateFormats.currentTimeMillis();
                if(path==null){
                    GaReporter.logEventIfNotNull(KexinApp.getInstance(), "error", "photo_continuous_delete_hidden_directory_delete", DeleteWatcher.getUserIdString(watcher), currentTime);
                    // Breaks before the timestamp update, so deleting the directory itself never
                    // counts toward a burst.
                    break;
                }
                // Example: after a long pause the first delete leaves the count at 0. The next 20
                // deletes, each under 5 s apart, raise it to 20 and trigger the report.
                long delta = Math.abs(currentTime - DeleteWatcher.getLastDeleteTime(watcher));
                if (delta < 5000){
                    DeleteWatcher.incrementDeleteCount(this.watcher);
                }else{
                    DeleteWatcher.setDeleteCount(this.watcher,0);
                }
                DeleteWatcher.setLastDeleteTime(this.watcher,currentTime);
                int deleteCount = DeleteWatcher.getDeleteCount(this.watcher);
                if(deleteCount >= 20){
                    GaReporter.logEventIfNotNull(KexinApp.getInstance(),"error","photo_continuous_delete",DeleteWatcher.getUserIdString(watcher),currentTime);
                    DeleteWatcher.setDeleteCount(this.watcher,0);
                }
			break;
		default:
			break;
		}
	}

}
