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
        // Only PLAY_IS_PLAYING is set here, on the UI thread. PLAY_COMPLETE comes from VideoEndTask
        // once the SDK reports the video watched to its end.
        VideoVungleService.notifyPlayingVideo(callback.service, AdStatus.AD_STATUS_PLAY_IS_PLAYING);
    }
}
