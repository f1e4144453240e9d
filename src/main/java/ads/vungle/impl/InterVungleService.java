/*
 * Interstitial ad service on the Vungle SDK, built on the status model of InterstitialAd2. initSdk
 * saves the activity and starts SDK init, and on success InterInitCallback calls load(), which
 * requests the interstitial placement with loadCallback. play() shows the ad only when status is
 * LOAD_READY, by posting InterPlayTask to the UI thread. The callback and task classes report back
 * through the static notify methods, each of which sets the given status on the service. They
 * reach the activity and the play callback through the static getters.
 */
package ads.vungle.impl;

import android.app.Activity;
import android.util.Log;

import ad.core.InterstitialAd2;
import ad.status.AdStatus;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import adkit.mediation.sdk.config.data.AdConfig;

public class InterVungleService extends InterstitialAd2 {
    private static final String TAG = "VungleInterServiceImpl";

    /**
     * Both callbacks are made once per service and reused for every load and play, so each SDK
     * event leads back to this instance.
     */
    public final LoadAdCallback loadCallback = new InterLoadCallback(this);
    public final PlayAdCallback playCallback = new InterPlayCallback(this);
    /**
     * Stays null until initSdk runs. play() and every play-callback task need it to reach the UI
     * thread.
     */
    public Activity activity;

    @Override
    public String getTag() {
        return "Vungle";
    }

    @Override
    public void initSdk() {
        activity = getConfig().activity;
        // Init is asynchronous, and its result arrives in InterInitCallback.
        Vungle.init("YOUR_VUNGLE_APP_ID", getConfig().activity.getApplication(), new InterInitCallback(this));

    }

    @Override
    public void load() {
        // Only LOAD_START counts as a request in flight here. The call reports IS_LOADING and
        // sends no second request.
        if (getStatus() == AdStatus.AD_STATUS_LOAD_START) {
            Log.i(TAG, " rewarded is loading");
            updateStatus(AdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getStatus() == AdStatus.AD_STATUS_LOAD_LOAD_READY) {
            //如果已经缓存了，直接通知load成功
            Log.i(TAG, " rewarded is Loaded");
            // Sets LOAD_READY again so listeners hear of success without a new request.
            updateStatus(AdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            Log.i(TAG, " rewarded start load");
            if (Vungle.isInitialized()) {
                // The status becomes LOAD_START once loadAd has been called. InterLoadCallback
                // later sets LOAD_READY or LOAD_FAIL.
                Vungle.loadAd(AdConfig.interstitialPlacementId, loadCallback);
                updateStatus(AdStatus.AD_STATUS_LOAD_START);
            } else {
                updateStatus(AdStatus.AD_STATUS_LOAD_NOT_INIT);
            }
        }
    }

    @Override
    public void play() {
        Log.i(TAG, "startPlay");
        // Any status other than LOAD_READY is refused with PLAY_IS_NOT_READY, including loading,
        // playing and closed states.
        if (getStatus() == AdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(TAG, "startPlay has loaded,start play");
            activity.runOnUiThread(new InterPlayTask(this));
        } else {
            Log.i(TAG, "startPlay has not loaded, not play");
            updateStatus(AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static void notifyPlayStart(InterVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    /**
     * The only notify method that passes extra data, through setStatus rather than updateStatus.
     */
    public static void notifyStatus(InterVungleService service, AdStatus status, Object object) {
        service.setStatus(status, object);
    }

    public static void notifyLoadFailed(InterVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyLoadFailedTask(InterVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyPlaying(InterVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyPlayComplete(InterVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyPlayNotReady(InterVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyPlayClosed(InterVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyLoadNotInit(InterVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static Activity getActivity(InterVungleService service) {
        return service.activity;
    }

    public static PlayAdCallback getPlayCallback(InterVungleService service) {
        return service.playCallback;
    }
}
