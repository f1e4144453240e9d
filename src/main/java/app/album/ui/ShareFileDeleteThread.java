/*
 * Deletes the temporary files listed in the share activity's album data on a background thread,
 * after first clearing the activity's pending flag.
 */
package app.album.ui;

import java.io.File;
import java.util.ArrayList;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.ShareActivity;

public class ShareFileDeleteThread extends Thread {

    public final ShareActivity activity;

    public ShareFileDeleteThread(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ShareActivity.setTempFilesPending(activity, false);

        if (ShareActivity.getAlbumData(activity) != null && ShareActivity.getAlbumData(activity).size() > 0) {
            for (AlbumData data : ShareActivity.getAlbumData(activity)) {
                // Null entries and empty paths are skipped, and a null path is checked separately.
                // Entries whose file no longer exists are passed over.
                if (data == null || "".equals(data.tempPath)) {
                    continue;
                }

                String path = data.tempPath;

                if (path != null) {
                    File deleteFile = new File(path);

                    if (deleteFile.exists()) {
                        deleteFile.delete();
                    }
                }
            }
        }
    }
}
