/*
 * Handles the end of the load-and-play plan started after a failed cached play. A play count of 0
 * then tells the strategy callback that no ad could be shown.
 */
package app.ads.strategy;

import android.util.Log;

import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;
import lib.ads.mediation.model.callback.AdPlanCallback;

public class WatchVideoPlayEndListener extends AdPlanCallback {

    public final WatchVideoPlayEndRetryListener retryListener;

    public WatchVideoPlayEndListener(WatchVideoPlayEndRetryListener listener) {
        this.retryListener = listener;
    }

    @Override
    public void onAdsPlayEnd(AdLoadPlayData adLoadPlayData) {
        Log.i("WatchVideoStrategy", "loadAndPlay onAdsPlayEnd playCachedVideo count = " + adLoadPlayData.getPlayCount());
        if (adLoadPlayData.getPlayCount() == 0) {
            // Reaches the strategy through the retry listener it was built with; when that
            // strategy's callback is null, nothing is reported.
            if (WatchVideoStrategy.getStrategyCallback(retryListener.strategy) != null){
               WatchVideoStrategy.getStrategyCallback(retryListener.strategy).onAdsExhausted();
            }
        }
    }
}
