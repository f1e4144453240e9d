package app.ads.unity;

import ad.status.AdStatus;

import com.unity3d.ads.UnityAds;

/**
 * Posted to the UI thread by play(). Readiness of "rewardedVideo" is checked again because it can
 * change before this runs; if it is not ready, NOT_READY is reported.
 */
public class UnityRewardedShowTask implements Runnable {
    public final UnityVideoService service;

    public UnityRewardedShowTask(final UnityVideoService service) {
        this.service = service;
    }
    
    @Override
    public void run() {
        if (UnityAds.isReady("rewardedVideo")) {

            UnityVideoService.reportPlayStart(service, AdStatus.AD_STATUS_PLAY_START);
            UnityAds.show(UnityVideoService.playAd(service), "rewardedVideo");
        } else {
            UnityVideoService.reportNotReady(service, AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }
}
