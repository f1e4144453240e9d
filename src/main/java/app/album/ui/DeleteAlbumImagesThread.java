/*
 * Background pass that removes each imported visible album image from disk and from the media
 * store, then posts message 8 to the photos activity's handler. It reaches the activity and its
 * list through the click listener that started it.
 */
package app.album.ui;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;

import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.albums.PhotosActivity;

public class DeleteAlbumImagesThread extends Thread {
    public final DeletePhotosClickListener listener;
    public DeleteAlbumImagesThread(DeletePhotosClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        ContentResolver resolver = listener.activity.getContentResolver();
        // Both selection clauses are built once and reused for every item, with the item's id
        // bound as the single argument.
        StringBuffer whereClause = new StringBuffer();
        whereClause.append(MediaStore.Images.Thumbnails.IMAGE_ID).append("  = ?");
        StringBuffer whereClauseMediaStore = new StringBuffer();
        whereClauseMediaStore.append(MediaStore.Images.Media._ID).append("  = ?");
        for (VisibleAlbumData data : PhotosActivity.getVisibleAlbums(listener.activity)) {
            // Only items with imported == 1 are touched; every other item is left in place.
            if (data.imported == 1) {
                File file = new File(data.filePath);
                FileUtils.deleteFile(file);
                try {
                    resolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, whereClause.toString(), new String[]{String.valueOf(data.id)});
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, whereClauseMediaStore.toString(), new String[]{String.valueOf(data.id)});
                } catch(Exception e) {
                    Logger.info("PhotosActivity", "permission err:" + e.getLocalizedMessage());
                }
            }
        }
        listener.activity.handler.obtainMessage(8).sendToTarget();
    }
}
