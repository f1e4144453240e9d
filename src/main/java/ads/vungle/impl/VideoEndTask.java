package ads.vungle.impl;

import ad.status.AdStatus;

public class VideoEndTask implements Runnable {
    public final VideoPlayCallback callback;

    public VideoEndTask(VideoPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs on the UI thread once the SDK reports the video ended.
        VideoVungleService.notifyPlayClosedVideo(callback.service, AdStatus.AD_STATUS_PLAY_CLOSED);
    }
}
