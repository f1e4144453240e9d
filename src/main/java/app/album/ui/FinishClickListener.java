/*
 * Dialog button handler that closes the video screen by finishing the activity held by its
 * VideosHandler.
 */
package app.album.ui;

import android.view.View;

public class FinishClickListener implements View.OnClickListener {
    public final VideosHandler owner;

    public FinishClickListener(VideosHandler videosHandler) {
        owner = videosHandler;
    }


    @Override
    public void onClick(View v) {
        owner.videosActivity.finish();
    }
}
