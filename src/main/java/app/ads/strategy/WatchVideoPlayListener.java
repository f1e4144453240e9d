/*
 * Relays the ad library's play events for a WatchVideoStrategy to its strategy callback, logging
 * each event. Close and show_success statistics go under videoCategory, with the provider type,
 * the strategy's ad position and the placement ID. While the callback is null, every forward is
 * skipped, and because the statistics calls sit inside the same null checks, they are skipped too.
 */
package app.ads.strategy;

import android.util.Log;

import ad.listener.AdPlayListener;
import ad.error.AdError;
import adkit.mediation.sdk.config.data.AdConfig;

public class WatchVideoPlayListener implements AdPlayListener {

    public final WatchVideoStrategy strategy;

    public WatchVideoPlayListener(WatchVideoStrategy videoStrategy) {
        strategy = videoStrategy;
    }

    @Override
    public void onPlayError(AdError adError) {
        Log.i("WatchVideoStrategy", "onAdPlayError_" + adError.toString());
        // Unlike InterstitialPlayListener, which only logs play errors, this forwards them as
        // onPlayFailed with the error's config.
        if (WatchVideoStrategy.getStrategyCallback(strategy) != null) {
            WatchVideoStrategy.getStrategyCallback(strategy).onPlayFailed(adError.getAdConfig());
        }
    }

    @Override
    public void onPlayClosed(AdConfig adConfig) {
        Log.i("WatchVideoStrategy", "onAdClosed_adProviderType=" + adConfig.adProviderType);
        // hasAvailable is only logged here; nothing in this method depends on it.
        Log.i("WatchVideoStrategy", "onAdClosed hasAvailable = " + strategy.hasAvailable());
        if (WatchVideoStrategy.getStrategyCallback(strategy) != null) {
            WatchVideoStrategy.getStrategyCallback(strategy).onPlayClosed(adConfig);
            app.core.module.stats.StatisticsHelper.logEvent("videoCategory", "close", app.core.module.stats.StatisticsHelper.buildParams(adConfig.adProviderType, WatchVideoStrategy.getAdPosition(strategy), adConfig.placementId));
        }
    }

    @Override
    public void onPlayStart(AdConfig adConfig) {
        Log.i("WatchVideoStrategy", "onAdPlayStart_adProviderType=" + adConfig.adProviderType);
    
        // The library's play start is reported as onPlayStart, then as onPlaySucceeded and logged as
        // show_success. With onPlayReady below, one ad can give the callback two onPlaySucceeded calls.
        if (WatchVideoStrategy.getStrategyCallback(strategy) != null) {        
            WatchVideoStrategy.getStrategyCallback(strategy).onPlayStart(adConfig);
            WatchVideoStrategy.getStrategyCallback(strategy).onPlaySucceeded(adConfig);
            app.core.module.stats.StatisticsHelper.logEvent("videoCategory", "show_success", app.core.module.stats.StatisticsHelper.buildParams(adConfig.adProviderType, WatchVideoStrategy.getAdPosition(strategy), adConfig.placementId));
        }
    }

    @Override
    public void onPlayComplete(AdConfig adConfig) {
        Log.i("WatchVideoStrategy", "onAdEnded_adProviderType=" + adConfig.adProviderType);
        if (WatchVideoStrategy.getStrategyCallback(strategy) != null) {
            // The library's completion event is reported to the callback as onPlayEnded.
            WatchVideoStrategy.getStrategyCallback(strategy).onPlayEnded(adConfig);
        }
    }

    @Override
    public void onPlayReady(AdConfig adConfig) {
        // Forwards onPlaySucceeded without any statistics event; show_success is recorded only
        // from onPlayStart.
        Log.i("WatchVideoStrategy", "onAdPlaySucceeded_adProviderType=" + adConfig.adProviderType);
        if (WatchVideoStrategy.getStrategyCallback(strategy) != null) {
            WatchVideoStrategy.getStrategyCallback(strategy).onPlaySucceeded(adConfig);
        }

    }

    @Override
    public void onPlayClicked(AdConfig adConfig) {

        Log.i("WatchVideoStrategy", "onAdClicked_adProviderType=" + adConfig.adProviderType);
        // A click is not a play start: the strategy callback has no click event, so it is only logged.

    }
}
