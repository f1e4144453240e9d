/*
 * Click handler that starts the video flow at position 0 through the shared WatchVideoManager,
 * with a new ToastAdCallback reporting each event.
 */
package app.ads.video;

import android.view.View;

import ws.cysano.im.ad.TestAdActivity;

public class WatchVideoClickListener implements View.OnClickListener {

    public final TestAdActivity activity;

    public WatchVideoClickListener(TestAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        WatchVideoManager.getInstance().startVideo(activity, 0, new ToastAdCallback(this));
    }
}
