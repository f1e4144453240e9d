/*
 * Forwards the ad library's load events for a WatchVideoStrategy to that strategy's callback,
 * logging each event first. Nothing is forwarded while the callback is null.
 */
package app.ads.strategy;

import android.util.Log;

import ad.listener.AdLoadListener;
import ad.error.AdError;
import adkit.mediation.sdk.config.data.AdConfig;

public class WatchVideoLoadListener implements AdLoadListener {

    public final WatchVideoStrategy strategy;

    public WatchVideoLoadListener(WatchVideoStrategy videoStrategy) {
        strategy = videoStrategy;
    }

    @Override
    public void onLoadError(AdError adError) {

        Log.i("WatchVideoStrategy", "onAdLoadError=" + adError.toString());
        // A load error reaches the callback as onPlayFailed, not onLoadFailed, so the callback
        // sees a failed video load as a failed play.
        if (WatchVideoStrategy.getStrategyCallback(strategy) != null){
            WatchVideoStrategy.getStrategyCallback(strategy).onPlayFailed(adError.getAdConfig());
        }
    }

    @Override
    public void onLoadStart(AdConfig adConfig) {
        Log.i("WatchVideoStrategy", "onAdLoadStart_adProviderType=" + adConfig.adProviderType);
        if (WatchVideoStrategy.getStrategyCallback(strategy) != null) {
            WatchVideoStrategy.getStrategyCallback(strategy).onLoadStarted(adConfig);
        }
    }

    @Override
    public void onLoadSucceeded(AdConfig adConfig) {
        Log.i("WatchVideoStrategy", "onAdLoadSucceeded_adProviderType=" + adConfig.adProviderType);
        // Unlike InterstitialLoadListener, no AdInstanceCallback is notified on success.
        if (WatchVideoStrategy.getStrategyCallback(strategy) != null){
            WatchVideoStrategy.getStrategyCallback(strategy).onLoadSucceeded(adConfig);
        }
    }

}
