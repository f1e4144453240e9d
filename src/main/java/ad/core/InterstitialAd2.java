/*
 * Base class for an interstitial ad that keeps one status field and turns each known status change
 * into a log line, an optional analytics event and a listener callback. init stores the
 * application context, config and key. start initializes the SDK at once unless config.delayInit
 * is set; in that case loadAd does it. loadAd and playAd store their listener, check a stored
 * disable flag, then call the subclass's load or play, and turn any thrown exception into a
 * failure status. A LOAD_START status arms an InterstitialLoadTimer that reports a timeout if
 * loading is still unfinished when it fires.
 */
package ad.core;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import ad.listener.AdLoadListener;
import ad.listener.AdPlayListener;
import ad.status.AdStatus;
import adkit.mediation.sdk.config.data.AdConfig;
import ad.config.AdKey;
import ad.error.AdError;
import ad.error.AdLoadErrorCode;
import ad.error.AdPlayErrorCode;
import ad.util.AdStorage;
import ad.util.Analytics;

import java.util.Objects;

public abstract class InterstitialAd2 extends AdBase {
    /**
     * Built from config.id and config.type in init; null until init runs.
     */
    public AdKey adParams;
    /**
     * Pending load-timeout countdown; startTimer cancels it before replacing it.
     */
    public CountDownTimer timer;

    /**
     * Replaced on each loadAd call; load-status callbacks are skipped while it is null.
     */
    public AdLoadListener loadListener;
    public AdPlayListener playListener;

    /**
     * Last value given to setStatus; the load timer reads it to decide whether a timeout still
     * counts.
     */
    public AdStatus status = AdStatus.AD_STATUS_UNKNOWN;

    public Context context;
    public AdConfig config;
    /**
     * Set only after initSdk returns, so if initSdk throws it stays false and the next initAd call
     * retries.
     */
    public boolean initialized;


    @Override
    public void init(Context context, AdConfig config) {
        Objects.requireNonNull(context);
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // retained by the ad.
        this.context = context.getApplicationContext();
        // The message is built eagerly, so getTag() runs on every init before config is assigned.
        Objects.requireNonNull(config, String.format("%s configuration can not be initialized with null , have you declared it in your ADManager?", getTag()));
        this.config = config;
        this.adParams = new AdKey(config.id, config.type);
    }


    public void setStatus(AdStatus status, Object extra) {
        // Status is stored before dispatch, so a listener or timer calling getStatus during a
        // callback already sees the new value.
        this.status = status;
        dispatchStatus(status, extra);
    }


    @Override
    public AdKey getAdParams() {
        return this.adParams;
    }

    @Override
    public void start() {
        // With delayInit false the SDK starts here; with true this only logs, and the first loadAd
        // performs initAd.
        if (!getConfig().delayInit) {
            initAd();
        } else {
            if (!initialized) {
                Log.i(getTag(), getTag() + " isDelayInitUntilLoad=true, so delay initAD");
            } else {
                Log.i(getTag(), getTag() + " isDelayInitUntilLoad=true, has initialized");
            }

        }
    }

    public final void initAd() {
        if (!initialized) {
            initSdk();
            initialized = true;
        } else {
            Log.i(getTag(), getTag() + " has  been initialized");
        }
    }

    public abstract void initSdk();

    public boolean isDisabled() {
        // Any nonzero stored value disables the ad. The key is the config id followed by a fixed
        // suffix, e.g. id 7 gives "7ad_interstitial_status".
        return AdStorage.getValue(context, config.id + "ad_interstitial_status") != 0;
    }


    @Override
    public AdConfig getConfig() {
        return config;
    }

    @Override
    public AdStatus getStatus() {
        return status;
    }

    public void updateStatus(AdStatus status) {
        // Callbacks receive an empty string as the extra, not null.
        setStatus(status, "");
    }


    public abstract String getTag();


    /**
     * Statuses not listed here, such as the initial UNKNOWN, produce no log line and no callback.
     * For error statuses the extra becomes the AdError's extra value.
     */
    public final void dispatchStatus(AdStatus status, Object extra) {
        if (status == AdStatus.AD_STATUS_LOAD_NOT_INIT) {
            Log.i(getTag(), getTag() + "_load,is not init");
            if (loadListener != null) {
                loadListener.onLoadError(new AdError(
                        AdLoadErrorCode.AD_IS_NOT_INIT.getCode(),
                        AdLoadErrorCode.AD_IS_NOT_INIT.getMessage(),
                        getConfig(), extra));
            }
        } else if (status == AdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i(getTag(), getTag() + "_load, is loading");
            if (loadListener != null) {
                loadListener.onLoadError(new AdError(
                        AdLoadErrorCode.AD_IS_LOADING.getCode(),
                        AdLoadErrorCode.AD_IS_LOADING.getMessage(),
                        getConfig(), extra));
            }
        } else if (status == AdStatus.AD_STATUS_LOAD_START) {
            Log.i(getTag(), getTag() + "_load, load start");
            // The timer is armed even with no listener; it is then created with null and reports
            // nothing when it finishes.
            startTimer(getConfig().loadTimeout, loadListener);
            // Analytics events are logged only inside the listener checks, so without a listener
            // nothing is recorded.
            if (loadListener != null) {
                Analytics.getInstance().logEvent("ad_instance_" + getConfig().id, "ad_instance_load_start");
                loadListener.onLoadStart(getConfig());
            }
        } else if (status == AdStatus.AD_STATUS_LOAD_FAIL) {
            Log.i(getTag(), getTag() + "_load, load fail");
            if (loadListener != null) {
                loadListener.onLoadError(new AdError(
                        AdLoadErrorCode.AD_LOAD_FAILED.getCode(),
                        AdLoadErrorCode.AD_LOAD_FAILED.getMessage(),
                        getConfig(), extra));
            }
        } else if (status == AdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(getTag(), getTag() + "_load, load ready");
            if (loadListener != null) {
                // Picks one of two success events by comparing extra's string form with
                // adCallBack; the listener gets the same onLoadSucceeded either way.
                if (adCallBack.equals(extra.toString())) {
                    Analytics.getInstance().logEvent("ad_instance_" + getConfig().id, "ad_instance_load_succeed_ad_call_back");
                } else {
                    Analytics.getInstance().logEvent("ad_instance_" + getConfig().id, "ad_instance_load_succeed");
                }
                loadListener.onLoadSucceeded(getConfig());
            }
        } else if (status == AdStatus.AD_STATUS_PLAY_NOT_INIT) {
            Log.i(getTag(), getTag() + "_play, not init");
            if (playListener != null) {
                playListener.onPlayError(new AdError(
                        AdPlayErrorCode.AD_IS_NOT_INIT.getCode(),
                        AdPlayErrorCode.AD_IS_NOT_INIT.getMessage(),
                        getConfig(), extra));
            }
        } else if (status == AdStatus.AD_STATUS_PLAY_IS_NOT_READY) {
            Log.i(getTag(), getTag() + "_play, not ready");
            if (playListener != null) {
                playListener.onPlayError(new AdError(AdPlayErrorCode.AD_DO_NOT_LOADED.getCode(),
                        AdPlayErrorCode.AD_DO_NOT_LOADED.getMessage(),
                        getConfig(), extra));
            }
        } else if (status == AdStatus.AD_STATUS_PLAY_PLAY_ERROR) {
            Log.i(getTag(), getTag() + "_play, paly error");
            if (playListener != null) {
                Analytics.getInstance().logEvent("ad_instance_" + getConfig().id, "ad_instance_play_error");
                playListener.onPlayError(new AdError(AdPlayErrorCode.AD_PLAY_FAILED.getCode(),
                        AdPlayErrorCode.AD_PLAY_FAILED.getMessage(),
                        getConfig(), extra));
            }
        } else if (status == AdStatus.AD_STATUS_PLAY_START) {
            Log.i(getTag(), getTag() + "_play, play start");
            if (playListener != null) {
                Analytics.getInstance().logEvent("ad_instance_" + getConfig().id, "ad_instance_play_start");
                playListener.onPlayStart(getConfig());
            }
        } else if (status == AdStatus.AD_STATUS_PLAY_IS_PLAYING) {
            Log.i(getTag(), getTag() + "_play, is playing");
            if (playListener != null) {
                Analytics.getInstance().logEvent("ad_instance_" + getConfig().id, "ad_instance_play_succeed");
                // IS_PLAYING reaches the listener as onPlayReady and is logged as a play success.
                playListener.onPlayReady(getConfig());
            }
        } else if (status == AdStatus.AD_STATUS_PLAY_CLOSED) {
            Log.i(getTag(), getTag() + "_play, closed");
            if (playListener != null) {
                Analytics.getInstance().logEvent("ad_instance_" + getConfig().id, "ad_instance_play_closed");
                playListener.onPlayClosed(getConfig());
            }
        } else if (status == AdStatus.AD_STATUS_PLAY_COMPLETE) {
            Log.i(getTag(), getTag() + "_play, complete");
            if (playListener != null) {
                Analytics.getInstance().logEvent("ad_instance_" + getConfig().id, "ad_instance_play_complete");
                playListener.onPlayComplete(getConfig());
            }
        } else if (status == AdStatus.AD_STATUS_CLICK_AD) {
            Log.i(getTag(), getTag() + "_click, complete");
            playListener.onPlayClicked(getConfig());
        }
    }

    @Override
    public void loadAd(AdLoadListener loadListener) {
        this.loadListener = loadListener;
        // This runs before the try block, so an exception from initSdk reaches the caller instead
        // of becoming LOAD_FAIL.
        initAd();
        if (isDisabled()) {
            // A disabled ad fails at once and load() is not called.
            setStatus(AdStatus.AD_STATUS_LOAD_FAIL, "this ad is disable,did not load");
        } else {
            try {
                load();
            } catch (Exception e) {
                Log.i(getTag(), "load exception_" + e.getMessage());
                // The exception message goes only to the log; listeners get the fixed extra text.
                setStatus(AdStatus.AD_STATUS_LOAD_FAIL, "ad load exception");
            }
        }
    }

    @Override
    public void playAd(AdPlayListener listener) {
        playListener = listener;
        // Unlike loadAd, there is no initAd call here, so play() runs whether or not the SDK was
        // initialized.
        if (isDisabled()) {
            setStatus(AdStatus.AD_STATUS_PLAY_PLAY_ERROR, "this ad is disable,did not play");
        } else {
            try {
                play();
            } catch (Exception e) {
                Log.i(getTag(), "play exception_" + e.getMessage());
                setStatus(AdStatus.AD_STATUS_PLAY_PLAY_ERROR, "ad play exception");
            }
        }
    }


    public final void startTimer(long milliseconds, AdLoadListener listener) {
        // A loadTimeout of 0 means no timeout; this return comes before the cancel, so an earlier
        // timer is not stopped.
        if (milliseconds == 0) return;
        if (timer != null) {
            // Cancelling first makes a new LOAD_START restart the full timeout rather than leave
            // two countdowns pending.
            timer.cancel();
        }
        // The 50 ms tick has no effect because onTick is empty; only onFinish acts.
        timer = new InterstitialLoadTimer(this, milliseconds, 50, listener);
        timer.start();
    }

    public abstract void load();

    public abstract void play();

}
