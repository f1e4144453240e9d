/*
 * Confirm button of the delete dialog: it closes that dialog, shows a blocking progress dialog and
 * hands the deletion to DeleteHiddenThread.
 */
package app.album.ui;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.PhotosActivity;

public class DeleteConfirmListener implements View.OnClickListener {
    public final PhotosActivity activity;
    public final CustomDialog dialog;

    public DeleteConfirmListener(PhotosActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        // Made non-cancelable before it is shown, so it stays up until the deletion finishes and a
        // handler dismisses it.
        PhotosActivity.getAdapter(activity).setCancelable(false);
        PhotosActivity.getAdapter(activity).show();

        new DeleteHiddenThread(this).start();
    }
}
