/*
 * Closes the PhotosActivity progress dialog if it is showing, stops the import, and calls
 * showDeleteFromVaultDialog when any item was processed.
 */
package app.album.ui;

import android.view.View;

import ws.cysano.im.ui.albums.PhotosActivity;

public class PopupDismissListener implements View.OnClickListener {
    public final PhotosActivity activity;

    public PopupDismissListener(PhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // dismiss progress
        if (PhotosActivity.getProgressDialog(activity) != null
                && PhotosActivity.getProgressDialog(activity).isShowing()) {
            PhotosActivity.getProgressDialog(activity).dismiss();
            PhotosActivity.setProgressDialog(activity, null);
        }

        PhotosActivity.setImporting(activity, false);

        // The count is read before it is reset to 0 below, so the dialog only follows a run that
        // processed something.
        if (PhotosActivity.getProcessedCount(activity) > 0) {
            PhotosActivity.showDeleteFromVaultDialog(activity);
        }
        PhotosActivity.setProcessedCount(activity, 0);
    }
}
