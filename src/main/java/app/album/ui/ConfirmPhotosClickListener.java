/*
 * Dialog button handler that closes the dialog and ends the photos screen with RESULT_OK. The
 * result intent carries no extras, so the caller learns only that the choice was confirmed.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.PhotosActivity;

public class ConfirmPhotosClickListener implements View.OnClickListener {
    public final PhotosActivity activity;
    public final CustomDialog dialog;
    public ConfirmPhotosClickListener(PhotosActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
