/*
 * Waits four seconds, then deletes the file recorded in tempPath for every album entry of the
 * share activity. All of this runs on its own thread, so the wait never blocks the UI.
 */
package app.album.ui;

import java.io.File;
import java.util.ArrayList;

import app.util.FileUtils;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.ShareActivity;

public class ShareCleanupThread extends Thread {
    public final ShareActivity activity;

    public ShareCleanupThread(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // If the thread is interrupted during the wait, the stack trace is printed and no files
        // are deleted.
        try {
            Thread.sleep(4000L);
            for (AlbumData albumData : ShareActivity.getAlbumData(this.activity))
                FileUtils.deleteFile(new File(albumData.tempPath));
        } catch (InterruptedException localInterruptedException) {
            localInterruptedException.printStackTrace();
        }
    }
}
