/*
 * Runnable that only calls pause on the video view captured at construction.
 */
package app.ads.core;

import com.inmobi.ads.NativeVideoView;

public final class PauseTask implements Runnable {

    public final NativeVideoView videoView;

    public PauseTask(NativeVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void run() {
        videoView.pause();
    }
}
