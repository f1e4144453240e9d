package app.ads.unity;

import ad.status.AdStatus;

import com.unity3d.ads.UnityAds;

/**
 * Posted to the UI thread by play(). Readiness of "InterstitialAd" is checked again here because
 * it can change before this runs; if it is not ready, NOT_READY is reported instead of showing.
 */
public class UnityInterstitialShowTask implements Runnable {
    public final UnityInterstitialService service;

    public UnityInterstitialShowTask(final UnityInterstitialService service) {
        this.service = service;
    }
    
    @Override
    public void run() {
        if (UnityAds.isReady("InterstitialAd")) {
            UnityInterstitialService.reportPlayStart(service, AdStatus.AD_STATUS_PLAY_START);
            UnityAds.show(UnityInterstitialService.getActivity(service), "InterstitialAd");
        } else {
            UnityInterstitialService.reportNotReady(service, AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }
}
