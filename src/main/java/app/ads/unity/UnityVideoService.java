package app.ads.unity;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import ad.core.InterstitialAd2;
import ad.status.AdStatus;

import adkit.mediation.sdk.config.data.AdConfig;

/**
 * Rewarded video on the Unity Ads placement "rewardedVideo", built on the same interstitial base.
 * Readiness is set only by onUnityAdsReady.
 */
public class UnityVideoService extends InterstitialAd2 {
    public Activity activity;
    public final UnityVideoListener listener = new UnityVideoListener();

    @Override
    public String getTag() {
        return "UnityAds";
    }

    @Override
    public void load() {
        if (getStatus() == AdStatus.AD_STATUS_LOAD_START) {
            Log.i("UnityAdsVideoServiceImpl", " rewarded is loading");
            updateStatus(AdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getStatus() == AdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("UnityAdsVideoServiceImpl", " rewarded is Loaded");
            updateStatus(AdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            Log.i("UnityAdsVideoServiceImpl", " rewarded start load");
            // If the SDK is not initialized, this reports NOT_INIT, so initSdk must run first.
            if (UnityAds.isInitialized()) {
                // If no placement is ready yet, the SDK is initialized again with this listener;
                // LOAD_START then waits for onUnityAdsReady.
                if (!UnityAds.isReady()) {
                    UnityAds.initialize(activity, AdConfig.gameId, listener,false);
                }
                updateStatus(AdStatus.AD_STATUS_LOAD_START);
            } else {
                updateStatus(AdStatus.AD_STATUS_LOAD_NOT_INIT);
            }
        }
    }

    @Override
    public void play() {
        Log.i("UnityAdsVideoServiceImpl", "startPlay");
        if (getStatus() == AdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("UnityAdsVideoServiceImpl", "startPlay has loaded,start play getAdInstanceConfiguration().adPlacementId " + getConfig().adPlacementId);

            // Showing is done on the UI thread; the task checks readiness again before it shows.
            activity.runOnUiThread(new UnityRewardedShowTask(this));
        } else {
            Log.i("UnityAdsVideoServiceImpl", "startPlay has not loaded, not play");
            updateStatus(AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    /**
     * Returns the activity from initSdk, which UnityRewardedShowTask uses to show the ad.
     */
    public static Activity playAd(UnityVideoService ad) {
        return ad.activity;
    }


    @Override
    public void initSdk() {
        activity = getConfig().activity;
        UnityAds.initialize(activity, AdConfig.gameId, listener, false);
    }

    public static void reportPlayError(UnityVideoService ad, AdStatus from) {
        ad.updateStatus(from);
    }

    public static void reportPlayStart(UnityVideoService ad, AdStatus from) {
        ad.updateStatus(from);
    }

    public static void reportNotReady(UnityVideoService ad, AdStatus from) {
        ad.updateStatus(from);
    }

    public static void reportLoadReady(UnityVideoService ad, AdStatus loadReady) {
        ad.updateStatus(loadReady);
    }

    public static void reportPlaying(UnityVideoService ad, AdStatus from) {
        ad.updateStatus(from);
    }

    public static void reportClosed(UnityVideoService ad, AdStatus from) {
        ad.updateStatus(from);
    }

    public static void reportSkipped(UnityVideoService ad, AdStatus unknown) {
        ad.updateStatus(unknown);
    }

    public static void reportFinishError(UnityVideoService ad, AdStatus playPlayError) {
        ad.updateStatus(playPlayError);
    }

    private class UnityVideoListener implements IUnityAdsListener {
        public UnityVideoListener() {
        }

        @Override
        public void onUnityAdsReady(final String placementId) {
            // Only "rewardedVideo" marks this ad ready; the match ignores case.
            if (placementId.equalsIgnoreCase("rewardedVideo")) {
                reportLoadReady(UnityVideoService.this, AdStatus.AD_STATUS_LOAD_LOAD_READY);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // placementId is not checked, so a start on any placement updates this status.
            reportPlaying(UnityVideoService.this, AdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // COMPLETED maps to CLOSED, SKIPPED to UNKNOWN and ERROR to PLAY_ERROR. Any other
            // finish state leaves the status unchanged.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                reportClosed(UnityVideoService.this, AdStatus.AD_STATUS_PLAY_CLOSED);
            } else if (finishState == UnityAds.FinishState.SKIPPED) {
                reportSkipped(UnityVideoService.this, AdStatus.AD_STATUS_UNKNOWN);
            } else if (finishState == UnityAds.FinishState.ERROR) {
                reportFinishError(UnityVideoService.this, AdStatus.AD_STATUS_PLAY_PLAY_ERROR);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.i("UnityAdsVideoServiceImpl", "onUnityAdsError message " + message);
            // Any SDK error, including one outside playback, is reported as a play error.
            reportPlayError(UnityVideoService.this, AdStatus.AD_STATUS_PLAY_PLAY_ERROR);
        }
    }
}
