/*
 * Watches the end of a WatchVideoStrategy play plan and starts one load-and-play attempt when
 * nothing was played.
 */
package app.ads.strategy;

import android.util.Log;

import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;
import lib.ads.mediation.model.callback.AdPlanCallback;

public class WatchVideoPlayEndRetryListener extends AdPlanCallback {

    public final WatchVideoStrategy strategy;

    public WatchVideoPlayEndRetryListener(WatchVideoStrategy videoStrategy) {
        strategy = videoStrategy;
    }

    @Override
    public void onAdsPlayEnd(AdLoadPlayData adLoadPlayData) {
        // 缓存广告播放失败时，改为加载并播放
        if (adLoadPlayData.getPlayCount() == 0) {
            Log.i("WatchVideoStrategy", "loadAndPlay onAdsPlayEnd playCachedVideo failed , try to load and playCachedVideo");
            // The new plan ends in WatchVideoPlayEndListener, which does not retry again, so there
            // is one retry per call. A nonzero play count starts nothing.
            WatchVideoStrategy.getManagerService(strategy).loadAndPlayPlan(1,
                    new WatchVideoPlayEndListener(this), WatchVideoStrategy.getPlayParams(strategy));
        }
    }
}
