package app.ads.unity;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import ad.core.InterstitialAd2;
import ad.status.AdStatus;

import adkit.mediation.sdk.config.data.AdConfig;

/**
 * Interstitial on the Unity Ads placement "InterstitialAd". Readiness is set only by
 * onUnityAdsReady; load() never requests a placement itself.
 */
public class UnityInterstitialService extends InterstitialAd2 {
    public Activity activity;
    public final UnityInterstitialListener listener = new UnityInterstitialListener();

    @Override
    public String getTag() {
        return "UnityAds";
    }

    @Override
    public void initSdk() {
        activity = getConfig().activity;
        // The game id comes from the static AdConfig; the last argument turns test mode off.
        UnityAds.initialize(activity, AdConfig.gameId, listener, false);
    }

    @Override
    public void load() {
        if (getStatus() == AdStatus.AD_STATUS_LOAD_START) {
            Log.i("UnityAdsInterstitialServiceImpl", " rewarded is loading");
            updateStatus(AdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getStatus() == AdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("UnityAdsInterstitialServiceImpl", " rewarded is Loaded");
            // A READY status is reported again without any SDK call.
            updateStatus(AdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            Log.i("UnityAdsInterstitialServiceImpl", " rewarded start load");
            if (UnityAds.isInitialized()) {
                // If no placement is ready, the SDK is initialized again with the same listener;
                // readiness then arrives through onUnityAdsReady.
                if (!UnityAds.isReady()) {
                    UnityAds.initialize(activity, AdConfig.gameId, listener, false);
                }
                updateStatus(AdStatus.AD_STATUS_LOAD_START);
            } else {
                // initSdk must have run, and the SDK must report itself initialized, before load()
                // can start.
                updateStatus(AdStatus.AD_STATUS_LOAD_NOT_INIT);
            }
        }
    }

    @Override
    public void play() {
        Log.i("UnityAdsInterstitialServiceImpl", "startPlay");
        if (getStatus() == AdStatus.AD_STATUS_LOAD_LOAD_READY) {
            // Showing is done on the UI thread; the task checks readiness again before it shows.
            activity.runOnUiThread(new UnityInterstitialShowTask(this));
        } else {
            Log.i("UnityAdsInterstitialServiceImpl", "startPlay has not loaded, not play");
            updateStatus(AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    /**
     * These static helpers let the show task and the listener update this instance's status.
     */
    public static void reportPlayStart(UnityInterstitialService ad, AdStatus from) {
        ad.updateStatus(from);
    }

    public static void reportNotReady(UnityInterstitialService ad, AdStatus from) {
        ad.updateStatus(from);
    }

    public static void reportLoadReady(UnityInterstitialService ad, AdStatus loadReady) {
        ad.updateStatus(loadReady);
    }

    public static Activity getActivity(UnityInterstitialService ad) {
        return ad.activity;
    }

    public static void reportPlaying(UnityInterstitialService ad, AdStatus from) {
        ad.updateStatus(from);
    }

    public static void reportClosed(UnityInterstitialService ad, AdStatus from) {
        ad.updateStatus(from);
    }

    public static void reportPlayError(UnityInterstitialService ad, AdStatus from) {
        ad.updateStatus(from);
    }

    private class UnityInterstitialListener implements IUnityAdsListener {
        public UnityInterstitialListener() {
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            // Ready events for other placements are ignored; the name is compared without regard
            // to case.
            if (placementId.equalsIgnoreCase("InterstitialAd")) {
                reportLoadReady(UnityInterstitialService.this, AdStatus.AD_STATUS_LOAD_LOAD_READY);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // placementId is not checked, so a start on any placement updates this status.
            reportPlaying(UnityInterstitialService.this, AdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            // Every finish state, including skipped or error, is reported as CLOSED.
            reportClosed(UnityInterstitialService.this, AdStatus.AD_STATUS_PLAY_CLOSED);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            reportPlayError(UnityInterstitialService.this, AdStatus.AD_STATUS_PLAY_PLAY_ERROR);
        }
    }
}
