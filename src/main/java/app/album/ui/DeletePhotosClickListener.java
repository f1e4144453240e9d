/*
 * Confirm handler for deleting photos. Unless the activity is finishing, it closes the confirm
 * dialog and shows the object returned by getAdapter with cancelling disabled. It then starts
 * DeleteAlbumImagesThread, which posts message 8 when it is done.
 */
package app.album.ui;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.PhotosActivity;

public class DeletePhotosClickListener implements View.OnClickListener {
    public final PhotosActivity activity;
    public final CustomDialog dialog;
    public DeletePhotosClickListener(PhotosActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        if (activity.isFinishing()) return;
        dialog.dismiss();
        PhotosActivity.getAdapter(activity).setCancelable(false);
        PhotosActivity.getAdapter(activity).show();
        DeleteAlbumImagesThread thread = new DeleteAlbumImagesThread(this);
        thread.start();
    }
}
