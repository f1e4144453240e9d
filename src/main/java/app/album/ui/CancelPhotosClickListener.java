/*
 * Dialog button handler that closes the dialog and ends the photos screen with RESULT_CANCELED and
 * no result data.
 */
package app.album.ui;

import android.app.Activity;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.PhotosActivity;

public class CancelPhotosClickListener implements View.OnClickListener {
    public final PhotosActivity activity;
    public final CustomDialog dialog;
    public CancelPhotosClickListener(PhotosActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
