/*
 * Cancel button for a dialog on the video screen. It dismisses that dialog and finishes the
 * activity with RESULT_CANCELED and no result data, so the caller gets no path or list.
 */
package app.album.ui;

import android.app.Activity;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.VideosActivity;

public class VideoCancelListener implements View.OnClickListener {
    public final VideosActivity activity;
    public final CustomDialog dialog;

    public VideoCancelListener(VideosActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
