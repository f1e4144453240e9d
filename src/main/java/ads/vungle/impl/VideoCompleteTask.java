package ads.vungle.impl;

import ad.status.AdStatus;

/**
 * Posted when the ad starts, not when it finishes.
 */
public class VideoCompleteTask implements Runnable {
    public final VideoPlayCallback callback;

    public VideoCompleteTask(VideoPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Both PLAY_IS_PLAYING and PLAY_COMPLETE are set, in that order, on the UI thread.
        VideoVungleService.notifyPlayingVideo(callback.service, AdStatus.AD_STATUS_PLAY_IS_PLAYING);
        VideoVungleService.notifyPlayCompleteVideo(callback.service, AdStatus.AD_STATUS_PLAY_COMPLETE);
    }
}
