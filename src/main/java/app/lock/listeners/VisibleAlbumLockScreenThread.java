/*
 * Saves the grid's album items as lock screen entries on a background thread when a refresh is
 * pending, replacing the old entries. It then always posts code 33 so VisibleAlbumGridHandler
 * closes the screen with an OK result.
 */
package app.lock.listeners;

import app.telvivex.db.LockScreenTable;
import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.others.VisibleAlbumGridActivity;

public class VisibleAlbumLockScreenThread extends Thread {
    private final VisibleAlbumGridActivity activity;

    public VisibleAlbumLockScreenThread(VisibleAlbumGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (VisibleAlbumGridActivity.isNeedsRefresh(activity)) {
            // The flag is cleared first, so another run saves nothing until a new refresh is
            // requested.
            VisibleAlbumGridActivity.setNeedsRefresh(activity, false);
            // Existing lock screen data is cleared only when there are items to replace it, so an
            // empty list keeps the old entries.
            if (VisibleAlbumGridActivity.getAlbumData(activity).size() > 0) {
                VisibleAlbumGridActivity.runClearLockScreenData(activity);
            }
            for (int i = 0; i < VisibleAlbumGridActivity.getAlbumData(activity).size(); i++) {
                VisibleAlbumData data = VisibleAlbumGridActivity.getAlbumData(activity).get(i);
                LockScreenData lockScreenData = new LockScreenData();
                // Each entry is saved as type 2, one of the types whose file
                // LockScreenDeleteClickListener deletes from disk.
                lockScreenData.imageType = 2;
                lockScreenData.imageName = data.fileName;
                lockScreenData.imagePath = data.filePath;
                LockScreenTable.saveLockScreenData(lockScreenData, activity);
            }
        }
        activity.handler.obtainMessage(33).sendToTarget();
    }
}
