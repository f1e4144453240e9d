/*
 * Dialog click handler that starts the album import for its PhotosActivity when the first choice
 * is picked.
 */
package app.album.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.albums.PhotosActivity;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final PhotosActivity photosActivity;

    public ConfirmClickListener(PhotosActivity photosActivity) {
        this.photosActivity = photosActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // In list dialogs the index is the item position, and button presses arrive as negative
        // constants, so 0 can only mean the first item.
        if (i == 0) {
            PhotosActivity.runImportAlbum(photosActivity);
        }
    }
}
