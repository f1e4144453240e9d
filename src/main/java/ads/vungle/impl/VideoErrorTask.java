/*
 * Runnable posted to the UI thread when video playback fails; it sets the owning video service's
 * status to LOAD_FAIL.
 */
package ads.vungle.impl;

import ad.status.AdStatus;

public class VideoErrorTask implements Runnable {
    public final VideoPlayCallback callback;

    public VideoErrorTask(VideoPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        VideoVungleService.notifyLoadFailedTaskVideo(callback.service, AdStatus.AD_STATUS_LOAD_FAIL);
    }
}
