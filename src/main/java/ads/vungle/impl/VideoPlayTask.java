/*
 * Runs on the UI thread when play() posts it. It asks the SDK whether the video placement can be
 * shown, then either sets PLAY_START and starts playback with the service's play callback, or sets
 * PLAY_IS_NOT_READY.
 */
package ads.vungle.impl;

import com.vungle.warren.Vungle;
import adkit.mediation.sdk.config.data.AdConfig;
import ad.status.AdStatus;

public class VideoPlayTask implements Runnable {
    public final VideoVungleService service;

    public VideoPlayTask(VideoVungleService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (Vungle.canPlayAd(AdConfig.videoPlacementId)) {
            VideoVungleService.notifyPlayStartVideo(service, AdStatus.AD_STATUS_PLAY_START);
            // PLAY_START is set before playAd, so it comes ahead of any status reported by the
            // play callback.
            Vungle.playAd(AdConfig.videoPlacementId, null, VideoVungleService.getPlayCallbackVideo(service));
        } else {
            VideoVungleService.notifyPlayNotReadyVideo(service, AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }
}
