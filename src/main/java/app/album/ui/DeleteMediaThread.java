/*
 * Runs in the background to remove every album image whose imported field equals 1. For each one
 * it deletes the file on disk, then removes the matching thumbnail row and media row from the
 * MediaStore by the image's id. When the loop ends it posts message 7 or 8 to the activity's
 * handler, depending on the owner's deleteOriginal flag. The handler then either finishes the
 * screen or refreshes it.
 */
package app.album.ui;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;

import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.VisibleAlbumData;

public class DeleteMediaThread extends Thread {
    public final ImportDeleteClickListener owner;

    public DeleteMediaThread(ImportDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ContentResolver resolver = owner.activity.getContentResolver();
        // The thumbnail query matches on image_id and the media query matches on _id. Both take
        // the same image id as their single argument.
        StringBuffer thumbSelection = new StringBuffer();
        thumbSelection.append("image_id");
        thumbSelection.append("  = ?");
        StringBuffer mediaSelection = new StringBuffer();
        mediaSelection.append("_id");
        mediaSelection.append("  = ?");
        for (VisibleAlbumData imageData : this.owner.activity.albumImages) {
            // Entries whose imported field is not 1 are left on disk and in the MediaStore.
            if (imageData.imported == 1) {
                FileUtils.deleteFile(new File(imageData.filePath));
                // If either delete throws, the exception is logged and the loop moves on to the
                // next image. One failure does not stop the rest.
                try {
                    resolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            thumbSelection.toString(), new String[]{String.valueOf(imageData.id)});
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaSelection.toString(), new String[]{String.valueOf(imageData.id)});
                } catch (Exception e) {
                    Logger.info("ImportPhotosGridActivity", "permission err:" + e.getLocalizedMessage());
                }
            }
        }
        // The file and MediaStore work is already done at this point. Message 7 makes the handler
        // return RESULT_OK and finish the screen, and message 8 makes it reload the images in
        // place.
        if (this.owner.deleteOriginal)
            owner.activity.handler.obtainMessage(7).sendToTarget();
        else
            owner.activity.handler.obtainMessage(8).sendToTarget();
    }
}
