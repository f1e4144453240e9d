/*
 * Copies the chosen photos into the lock-screen folder on a background thread. Each selected
 * item's image is decoded through LocalCrypto with the current user's id, written to a numbered
 * file, and recorded in LockScreenTable. The activity's allowSelect flag gates the copy. Message 3
 * on the activity's handler makes SelectSendPhotosHandler dismiss the loading dialog and finish.
 */
package app.album.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Map;
import java.util.Set;

import app.telvivex.db.LockScreenTable;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.util.BitmapUtils2;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.ui.albums.SelectSendPhotosActivity;

public class PhotoCopyThread extends Thread {

    public final SelectSendPhotosActivity activity;

    public PhotoCopyThread(SelectSendPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int index = 1;

        if (SelectSendPhotosActivity.isAllowSelect(activity)) {
            // allowSelect is cleared before copying, so a second run of this thread skips the
            // copy. The activity's delete call also runs before any new file is written.
            SelectSendPhotosActivity.setAllowSelect(activity, false);
            SelectSendPhotosActivity.callDeleteLockScreenPhotos(activity);

            for (Map.Entry entry : SelectSendPhotosActivity.getSelectedItems(activity).entrySet()) {
                AlbumData albumData = (AlbumData) entry.getValue();
                String originalPath = albumData.imageUrl;

                if (new File(originalPath).exists()) {
                    String destPath = AppPaths.lockScreenDir;
                    File file = new File(destPath);

                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // index advances only after a successful save. Files are therefore named 1, 2,
                    // 3 with no gaps, even when a source file is missing or a save fails.
                    destPath += String.valueOf(index);
                    LocalCrypto localCrypto = new LocalCrypto();
                    Bitmap bitmap = localCrypto.decodeBitmap(originalPath, 0, 0,
                            String.valueOf(AppState.getInstance().getUserId()));

                    if (BitmapUtils2.saveBitmapToFile(bitmap, destPath)) {
                        LockScreenData data = new LockScreenData();
                        data.imageType = 4;
                        data.imagePath = destPath;
                        data.imageName = String.valueOf(index);
                        index++;
                        LockScreenTable.saveLockScreenData(data, activity);
                    }
                }
            }
        }

        // This message is sent whether or not anything was copied, so the selection screen
        // finishes in every case.
        SelectSendPhotosActivity.getHandler(activity).obtainMessage(3).sendToTarget();
    }
}
