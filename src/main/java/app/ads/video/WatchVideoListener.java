/*
 * Callback that WatchVideoManager.registerListener installs on AdManager for the video flow. Each
 * event is first forwarded to the manager's current VideoAdListener, if one is set, and then
 * handled here. Exhaustion falls back to an interstitial at position 0. Close and show success are
 * recorded through CipherVersion. Show success also cancels the timer and sends the one-off
 * success event, which is guarded by the adShown flag it shares with TimeoutListener and
 * InterstitialListener.
 */
package app.ads.video;

import android.app.Activity;

import adkit.mediation.sdk.config.data.AdConfig;
import app.util.Logger;
import lib.common.events.NoBuyDialogOkListener;
import app.ads.strategy.InterstitialAdCallback;
import sdk.ad.base.tools.CipherVersion;

public class WatchVideoListener implements InterstitialAdCallback {

    public final WatchVideoManager manager;
    /**
     * Activity passed to registerListener, reused as the host for the fallback interstitial.
     */
    public final Activity activity;

    public WatchVideoListener(WatchVideoManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onPlayStart(AdConfig instance) {

    }

    @Override
    public void onAdsExhausted() {
        // Forwarding comes first, so the caller sees exhaustion even though an interstitial may
        // still be shown afterwards.
        if (manager.getListener() != null) {
            manager.getListener().onAdsExhausted();
        }
        Logger.info(WatchVideoManager.TAG, "VIDEO ad onAdAllFailed ");
        // 尝试播放插屏广告
        manager.showInterstitial(activity, 0);
    }

    @Override
    public void onPlayClosed(AdConfig adInstance) {
        if (manager.getListener() != null) {
            manager.getListener().onPlayClosed(adInstance);
        }
        Logger.info(WatchVideoManager.TAG, "onAdClosed adProviderType = " + adInstance.providerType);
        // Video titles combine the provider type and instance id, whereas interstitial titles use
        // the provider type and scene position.
        String title = CipherVersion.build(adInstance.providerType, "" + adInstance.instanceId);
        CipherVersion.logEvent("videoCategory", "close", title);
    }

    @Override
    public void onLoadFailed(AdConfig instance) {
        if (manager.getListener() != null) {
            manager.getListener().onLoadFailed(instance);
        }
    }

    @Override
    public void onLoadSucceeded(AdConfig instance) {
        if (manager.getListener() != null) {
            manager.getListener().onLoadSucceeded(instance);
        }
    }

    @Override
    public void onPlaySucceeded(AdConfig instance) {
        if (manager.getListener() != null) {
            manager.getListener().onPlaySucceeded(instance);
        }
        // The timer is cancelled whether or not the flag is already set, so no timeout fires after
        // a successful show.
        manager.cancelTimer();
        Logger.info(WatchVideoManager.TAG, "show ad success adInstanceConfiguration " + instance.providerType);
        // Only the first of the success or timeout paths since startVideo sends an event. A later
        // success only logs and records analytics.
        if (!manager.isAdShown()) {
            manager.setAdShown(true);
            NoBuyDialogOkListener.getInstance().sendEvent("show ad success");
        }
        String title = CipherVersion.build(instance.providerType, "" + instance.instanceId);
        CipherVersion.logEvent("videoCategory", "show_success", title);
    }

    @Override
    public void onPlayEnded(AdConfig instance) {
        if (manager.getListener() != null) {
            manager.getListener().onPlayEnded(instance);
        }
    }

    @Override
    public void onLoadStarted(AdConfig instance) {
        if (manager.getListener() != null) {
            manager.getListener().onLoadStarted(instance);
        }
    }

    @Override
    public void onPlayFailed(AdConfig instance) {
        if (manager.getListener() != null) {
            manager.getListener().onPlayFailed(instance);
        }
    }
}
