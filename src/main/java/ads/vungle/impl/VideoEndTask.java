package ads.vungle.impl;

import ad.status.AdStatus;

public class VideoEndTask implements Runnable {
    public final VideoPlayCallback callback;
    public final boolean completed;

    public VideoEndTask(VideoPlayCallback callback, boolean completed) {
        this.callback = callback;
        this.completed = completed;
    }

    @Override
    public void run() {
        // Runs on the UI thread once the SDK reports the video ended. A video watched to its end is
        // reported complete before it is closed.
        if (completed) {
            VideoVungleService.notifyPlayCompleteVideo(callback.service, AdStatus.AD_STATUS_PLAY_COMPLETE);
        }
        VideoVungleService.notifyPlayClosedVideo(callback.service, AdStatus.AD_STATUS_PLAY_CLOSED);
    }
}
