/*
 * Stops the import, closes and clears the PhotosActivity progress dialog, and calls
 * promptSaveOriginalPhotos when any item was processed.
 */
package app.album.ui;

import android.view.View;

import ws.cysano.im.ui.albums.PhotosActivity;

public class PopupCancelListener implements View.OnClickListener {
    public final PhotosActivity activity;

    public PopupCancelListener(PhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PhotosActivity.setImporting(activity, false);
        // Unlike PopupDismissListener there is no null check here, so a progress dialog must exist
        // when this runs.
        PhotosActivity.getProgressDialog(activity).dismiss();
        PhotosActivity.setProgressDialog(activity, null);
        if (PhotosActivity.getProcessedCount(activity) > 0) {
            PhotosActivity.promptSaveOriginalPhotos(activity);
        }
        PhotosActivity.setProcessedCount(activity, 0);
    }
}
