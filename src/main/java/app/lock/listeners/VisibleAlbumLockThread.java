/*
 * Writes the user's choice from VisibleAlbumListActivity into the lock screen table on a worker
 * thread, then sends message 3 to the activity's handler. A selected album replaces the existing
 * lock screen files with one type 3 record holding the album path and id. Otherwise each selected
 * photo becomes its own type 2 record.
 */
package app.lock.listeners;

import app.model.net.AppPaths;
import app.util.FileUtils;
import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.others.VisibleAlbumListActivity;
import app.telvivex.db.LockScreenTable;

// Anonymous thread for VisibleAlbumListActivity that saves the selected album/photos as lock screen data.
public class VisibleAlbumLockThread extends Thread {

    public final VisibleAlbumListActivity activity;

    public VisibleAlbumLockThread(VisibleAlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (VisibleAlbumListActivity.isAllowAccess(activity)) {
            // The allow-access flag is cleared at once, so a later run finds it false and skips
            // saving. Message 3 is still sent either way.
            VisibleAlbumListActivity.setAllowAccess(activity, false);

            if (VisibleAlbumListActivity.getSelectedAlbum(activity) != null) {
                // 选择隐藏图片文件夹的话
                VisibleAlbumListActivity.invokeDeleteLockScreenFiles(activity);
                FileUtils.prepareDirectory(AppPaths.lockScreenDir);
                LockScreenData lockScreenData = new LockScreenData();
                lockScreenData.imageType = 3;
                lockScreenData.imagePath = VisibleAlbumListActivity.getSelectedAlbum(activity).path;
                lockScreenData.albumId = VisibleAlbumListActivity.getSelectedAlbum(activity).id;
                LockScreenTable.saveLockScreenData(lockScreenData, activity);
            } else {
                // 选择普通图片的话
                if (VisibleAlbumListActivity.getSelectedPhotos(activity).size() > 0) {
                    VisibleAlbumListActivity.invokeDeleteLockScreenFiles(activity);
                }
                for (int i = 0; i < VisibleAlbumListActivity.getSelectedPhotos(activity).size(); i++) {
                    VisibleAlbumData visibleAlbumData = VisibleAlbumListActivity.getSelectedPhotos(activity).get(i);
                    LockScreenData lockScreenData = new LockScreenData();
                    lockScreenData.imageType = 2;
                    lockScreenData.albumId = visibleAlbumData.albumId;
                    lockScreenData.imagePath = visibleAlbumData.filePath;
                    LockScreenTable.saveLockScreenData(lockScreenData, activity);
                }
            }
        }
        VisibleAlbumListActivity.getHandler(activity).obtainMessage(3).sendToTarget();
    }
}
