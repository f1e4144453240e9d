package app.album.ui;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;

import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.VisibleAlbumData;

/**
 * Deletes the checked photos' files and their MediaStore entries, then reports to the activity's
 * handler.
 */
public class DeleteMediaThread extends Thread {
    public final ImportDeleteClickListener owner;

    public DeleteMediaThread(ImportDeleteClickListener paramImportDeleteClickListener) {
        this.owner = paramImportDeleteClickListener;
    }

    @Override
    public void run() {
        ContentResolver localContentResolver = owner.activity.getContentResolver();
        StringBuffer localStringBuffer1 = new StringBuffer();
        localStringBuffer1.append("image_id");
        localStringBuffer1.append("  = ?");
        StringBuffer localStringBuffer2 = new StringBuffer();
        localStringBuffer2.append("_id");
        localStringBuffer2.append("  = ?");
        for (VisibleAlbumData localVisibleAlbumData : this.owner.activity.albumImages) {
            if (localVisibleAlbumData.imported == 1) {
                // The file is deleted before the MediaStore rows, so it is gone even if the
                // resolver calls throw.
                FileUtils.deleteFile(new File(localVisibleAlbumData.filePath));
                try {
                    // Thumbnail rows are matched by image_id and the media row by _id, both with
                    // the same media id.
                    localContentResolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            localStringBuffer1.toString(), new String[]{String.valueOf(localVisibleAlbumData.id)});
                    localContentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localStringBuffer2.toString(), new String[]{String.valueOf(localVisibleAlbumData.id)});
                } catch (Exception localException) {
                    Logger.info("ImportPhotosGridActivity", "permission err:" + localException.getLocalizedMessage());
                }
            }
        }
        // Message 7 closes the import screen with a result. Message 8 reloads the grid.
        if (this.owner.deleteOriginal)
            owner.activity.handler.obtainMessage(7).sendToTarget();
        else
            owner.activity.handler.obtainMessage(8).sendToTarget();
    }
}
