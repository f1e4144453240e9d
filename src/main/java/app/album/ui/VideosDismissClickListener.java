/*
 * Handles the keep-originals button of the delete dialog on the video import screen: it closes the
 * dialog without touching any file, then either returns RESULT_OK and finishes or refreshes the
 * grid.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.ImportVideosGridActivity;
import ws.cysano.im.ui.albums.VideosActivity;

public class VideosDismissClickListener implements View.OnClickListener {
    public final ImportVideosGridActivity activity;
    public final CustomDialog dialog;
    public final boolean returnToVideos;

    public VideosDismissClickListener(ImportVideosGridActivity activity, CustomDialog dialog, boolean returnToVideos) {
        this.activity = activity;
        this.dialog = dialog;
        this.returnToVideos = returnToVideos;
    }

    @Override
    public void onClick(View v) {
        //Not delete
        dialog.dismiss();
        // returnToVideos picks between leaving with the album list dropped and staying with a
        // reloaded grid.
        if (returnToVideos) {
            Intent resultIntent = new Intent(activity, VideosActivity.class);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            ImportVideosGridActivity.getAlbumVideos(activity).clear();
            ImportVideosGridActivity.setAlbumVideos(activity, null);
            activity.finish();
        } else {
            ImportVideosGridActivity.refreshVideos(activity);
        }

    }
}
