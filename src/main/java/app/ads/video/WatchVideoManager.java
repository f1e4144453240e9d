/*
 * Process-wide singleton that drives the video-ad flow on AdManager, with an interstitial fallback
 * through InterstitialStrategyManager. startVideo clears adShown, prepares AdManager, installs a
 * forwarding WatchVideoListener, requests load-and-play and then starts a timeout. Whichever fires
 * first, a show-success callback or TimeoutListener, sets adShown and sends the single event. The
 * timer and listener fields hold the state of the most recent call.
 */
package app.ads.video;

import android.app.Activity;

import app.util.Logger;
import sdk.ad.base.core.play.strategy.AdManager;
import app.ads.strategy.InterstitialStrategyManager;
import sdk.ad.base.tools.BlockCipher;

public class WatchVideoManager {

    static final String TAG = "WatchVideoManager";

    /**
     * Clears only in startVideo and is set by the first success or timeout callback.
     */
    private boolean adShown = false;

    /**
     * Caller's listener from the latest registerListener call; it is null until the first
     * startVideo.
     */
    private VideoAdListener listener;
    private BlockCipher timer;

    public boolean isAdShown() {
        return adShown;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    public static WatchVideoManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * @param position at which scene use this ads
     */
    public void showInterstitial(Activity activity, int position) {
        // The strategy manager is shared, so each call replaces its callback with a new
        // InterstitialListener for this position.
        InterstitialStrategyManager.getInstance().init(activity, position);
        InterstitialStrategyManager.getInstance().setStrategyCallback(new InterstitialListener(this, position));
        InterstitialStrategyManager.getInstance().loadAndPlay(position);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Prepares and then releases AdManager, then only loads an interstitial for the position; no
     * callback or timer is set.
     */
    public void playVideo(Activity activity, int position) {
        prepareAd(activity, position);
        releaseAd();
        InterstitialStrategyManager.getInstance().init(activity, position);
        InterstitialStrategyManager.getInstance().loadAd(position);
    }


    public void startVideo(Activity activity, int position, VideoAdListener callback) {
        adShown = false;
        prepareAd(activity, position);
        registerListener(activity, callback);
        // If a show succeeds during this call, cancelTimer finds no timer, and the timer started
        // next can still expire. Because adShown is already set by then, the timeout sends
        // nothing.
        loadAndPlay(activity);
        startTimer();
    }

    /**
     * 开始计时，
     */
    public void startTimer() {
        Logger.info(TAG, "onTimer startTimer");
        // Clearing any earlier timer leaves at most one TimeoutListener pending.
        cancelTimer();
        timer = new BlockCipher(5000L, false, new TimeoutListener(this));
        timer.start();
    }

    public void releaseAd() {
        AdManager.getInstance().release();
    }

    public void prepareAd(Activity activity, int position) {
        AdManager.getInstance().prepare(activity, position);
    }

    public void registerListener(Activity activity, VideoAdListener callback) {
        listener = callback;
        // Each call installs a new WatchVideoListener on the shared AdManager, replacing the
        // previous one.
        AdManager.getInstance().setCallback(new WatchVideoListener(this, activity));
    }

    public void loadAndPlay(Activity activity) {
        Logger.info(TAG, "loadAndPlay");
        AdManager.getInstance().loadAndPlay(activity);
    }

    public VideoAdListener getListener() {
        return listener;
    }

    /**
     * Holder class, so the instance is created when getInstance first touches this class.
     */
    private static final class InstanceHolder {
        public static WatchVideoManager instance = new WatchVideoManager();
    }
}
