/*
 * Interstitial callback that WatchVideoManager.showInterstitial installs for one scene position.
 * It logs each stage under the manager's tag and records close and show-success events through
 * CipherVersion. On a successful show it also cancels the manager's timer and sends the one-off
 * success event. It shares the manager's adShown flag with TimeoutListener and WatchVideoListener.
 */
package app.ads.video;

import adkit.mediation.sdk.config.data.AdConfig;
import app.util.Logger;
import lib.common.events.NoBuyDialogOkListener;
import app.ads.strategy.EmptyInterstitialAdCallback;
import sdk.ad.base.tools.CipherVersion;

public class InterstitialListener extends EmptyInterstitialAdCallback {

    public final WatchVideoManager manager;
    /**
     * Scene position given to showInterstitial, used in the logs and in the CipherVersion event
     * title.
     */
    public final int adPosition;

    public InterstitialListener(WatchVideoManager manager, int adPosition) {
        this.manager = manager;
        this.adPosition = adPosition;
    }

    @Override
    public void onAdsExhausted() {
        // Exhaustion is only logged here; no further fallback is tried.
        Logger.info(WatchVideoManager.TAG, "onAdAllFailed interstitial is not shown, showing next end ad");
    }

    @Override
    public void onPlayClosed(AdConfig adInstance) {
        Logger.info(WatchVideoManager.TAG, "showInterstitial onAdClosed adProviderType = " + adInstance.providerType + "  adPosition = " + adPosition);
        String title = CipherVersion.build(adInstance.providerType, adPosition, "");
        CipherVersion.logEvent("adInterstitialCategory", "close", title);
    }

    @Override
    public void onLoadSucceeded(AdConfig instance) {
        Logger.info(WatchVideoManager.TAG, "showInterstitial onAdCached adProviderType = " + instance.providerType + "  adPosition = " + adPosition);
    }

    @Override
    public void onPlaySucceeded(AdConfig adInstance) {
        Logger.info(WatchVideoManager.TAG, "showInterstitial onAdShowing adProviderType = " + adInstance.providerType);
        // Cancelled first so the pending TimeoutListener cannot report a timeout once the ad is on
        // screen.
        manager.cancelTimer();
        String title = CipherVersion.build(adInstance.providerType, adPosition, "");
        CipherVersion.logEvent("adInterstitialCategory", "show_success", title);
        // If the timeout or the video callback already set the flag, nothing is sent. The event
        // goes out at most once until startVideo clears it.
        if (!manager.isAdShown()) {
            manager.setAdShown(true);
            NoBuyDialogOkListener.getInstance().sendEvent("show ad success");
        }
    }

    @Override
    public void onPlayEnded(AdConfig adInstance) {
        Logger.info(WatchVideoManager.TAG, "showInterstitial onAdComplete adProviderType = " + adInstance.providerType + "  adPosition = " + adPosition);
    }

    @Override
    public void onLoadStarted(AdConfig instance) {

    }
}
