/*
 * Video ad service on the Vungle SDK, built on the status model of VideoAd. initSdk saves the
 * activity, starts SDK init and also initializes a shared manager singleton. On init success
 * VideoInitCallback calls load(), which requests the video placement with loadCallback. play()
 * shows the ad only when status is LOAD_READY, by posting VideoPlayTask to the UI thread. The
 * callback and task classes report back through the static notify methods, each of which sets the
 * given status on the service, and they reach the activity and the play callback through the
 * static getters.
 */
package ads.vungle.impl;

import android.app.Activity;
import android.util.Log;

import ad.core.VideoAd;
import ad.status.AdStatus;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import app.ads.sdk.services.managers.MopubSdkManager;
import adkit.mediation.sdk.config.data.AdConfig;

public class VideoVungleService extends VideoAd {
    private static final String TAG = "VungleVideoServiceImpl";

    /**
     * Both callbacks are made once per service and reused for every load and play, so each SDK
     * event leads back to this instance.
     */
    public final LoadAdCallback loadCallback = new VideoLoadCallback(this);
    public final PlayAdCallback playCallback = new VideoPlayCallback(this);
    /**
     * Stays null until initSdk runs. play() and every play-callback task need it to reach the UI
     * thread.
     */
    public Activity activity;

    @Override
    public void initSdk() {
        this.activity = getConfig().activity;
        // Init is asynchronous, and its result arrives in VideoInitCallback.
        Vungle.init("YOUR_VUNGLE_APP_ID", getConfig().activity.getApplication(), new VideoInitCallback(this));
        // Runs right after the Vungle init request, without waiting for its result. Nothing here
        // tracks the outcome.
        MopubSdkManager.getInstance().initialize();
    }

    @Override
    public String getTag() {
        return "Vungle";
    }

    @Override
    public void load() {
        // A call while a request is under way reports IS_LOADING instead of sending another one.
        if (getStatus() == AdStatus.AD_STATUS_LOAD_START || getStatus() == AdStatus.AD_STATUS_LOAD_IS_LOADING) {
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
                // LOAD_START is set before loadAd, so the LOAD_READY or LOAD_FAIL from
                // VideoLoadCallback follows it. A second load() in the meantime takes the
                // IS_LOADING branch.
                updateStatus(AdStatus.AD_STATUS_LOAD_START);
                Vungle.loadAd(AdConfig.videoPlacementId, loadCallback);
            } else {
                // Reached when init has failed or has not finished yet. VideoInitCallback calls
                // load() again on success.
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
            activity.runOnUiThread(new VideoPlayTask(this));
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

    public static void notifyPlayStartVideo(VideoVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    /**
     * The only notify method that passes extra data, through setStatus rather than updateStatus.
     */
    public static void notifyStatusVideo(VideoVungleService service, AdStatus status, Object object) {
        service.setStatus(status, object);
    }

    public static void notifyLoadFailedVideo(VideoVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyLoadFailedTaskVideo(VideoVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyPlayingVideo(VideoVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyPlayCompleteVideo(VideoVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyPlayNotReadyVideo(VideoVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyPlayClosedVideo(VideoVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static void notifyLoadNotInitVideo(VideoVungleService service, AdStatus status) {
        service.updateStatus(status);
    }

    public static PlayAdCallback getPlayCallbackVideo(VideoVungleService service) {
        return service.playCallback;
    }

    public static Activity getActivityVideo(VideoVungleService service) {
        return service.activity;
    }
}
