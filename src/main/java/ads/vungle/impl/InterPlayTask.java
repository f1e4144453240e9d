/*
 * Runs on the UI thread when play() posts it. It asks the SDK whether the interstitial placement
 * can be shown, then either sets PLAY_START and starts playback with the service's play callback,
 * or sets PLAY_IS_NOT_READY.
 */
package ads.vungle.impl;

import com.vungle.warren.Vungle;
import adkit.mediation.sdk.config.data.AdConfig;
import ad.status.AdStatus;

public class InterPlayTask implements Runnable {
    public final InterVungleService service;

    public InterPlayTask(InterVungleService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (Vungle.canPlayAd(AdConfig.interstitialPlacementId)) {
            InterVungleService.notifyPlayStart(service, AdStatus.AD_STATUS_PLAY_START);
            // PLAY_START is set before playAd, so it comes ahead of any status reported by the
            // play callback.
            Vungle.playAd(AdConfig.interstitialPlacementId, null, InterVungleService.getPlayCallback(service));
        } else {
            InterVungleService.notifyPlayNotReady(service, AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }
}
