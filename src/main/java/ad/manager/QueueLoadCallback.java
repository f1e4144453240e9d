/*
 * Load listener for the queue-driven load-and-play loop. On success it plays this ad and loads the
 * next. On failure it drops the head of the shared BlockingQueue and goes back to load-one,
 * play-one. The shared AdLoadFlag for the instance's key makes either path run at most once. Every
 * callback is also forwarded to the config's own loadListener and to the manager-wide load
 * callback.
 */
package ad.manager;

import android.util.Log;
import ad.core.AbstractLoadListener;
import ad.listener.AdInstance;
import adkit.mediation.sdk.ad.manager.data.AdLoadFlag;
import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;
import adkit.mediation.sdk.config.data.AdConfig;
import ad.config.request.AdPlayRequest;
import ad.error.AdError;

import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * 队列加载回调
 * */
public class QueueLoadCallback extends AbstractLoadListener {
    public final AdInstanceConfigManager service;
    public final AdLoadPlayData loadPlayData;
    public final AdInstance adInstance;
    public final int limitPlayTimes;
    public final AdPlayRequest strategy;
    public final List playList;
    public final BlockingQueue queue;

    public QueueLoadCallback(AdInstanceConfigManager service, AdLoadPlayData loadPlayData, AdInstance adInstance, int limitPlayTimes, AdPlayRequest strategy, List playList, BlockingQueue queue) {
        this.service = service;
        this.loadPlayData = loadPlayData;
        this.adInstance = adInstance;
        this.limitPlayTimes = limitPlayTimes;
        this.strategy = strategy;
        this.playList = playList;
        this.queue = queue;
    }

    @Override
    public void onLoadError(AdError adError) {
        super.onLoadError(adError);
        Log.i(service.getTag(), "onAdLoadError___" + adError.getAdConfig().adProviderType + " _" + adError.toString());
        // If no flag is registered for this key, the loop does not move on, and the error is only
        // forwarded.
        if (loadPlayData.getLoadFlagMap().get(adInstance.getKey()) != null) {
            AdLoadFlag loadFlag = loadPlayData.getLoadFlagMap().get(adInstance.getKey());
            if (loadFlag.isDealt()) {
                Log.i(service.getTag(), adError.getAdConfig().adProviderType + "_" + "Ad has dealed next ad ,so do nothing");
            } else {
                // The flag is marked first, so a repeated error or success callback for this key
                // cannot advance the loop a second time.
                loadFlag.setDealt(true);
                // When reloadSelf is set, the failed instance is reloaded on its own while the queue
                // moves on.
                if (adInstance.getData().reloadSelf) {
                    Log.i(service.getTag(), adError.getAdConfig().adProviderType + "_" + "Ad Load Error and load self");
                    service.loadOneAd(adInstance);
                } else {
                    Log.i(service.getTag(), adError.getAdConfig().adProviderType + "_" + "Ad Load Error and do not load self");
                }
                // poll does not block, and it returns null when the queue is already empty.
                queue.poll();    //移除队列头部的广告
                Log.i(service.getTag(), adError.getAdConfig().adProviderType + "_" + "Ad Load Error and play this and load next");
                // Unlike the success path, failure goes back to the load-one, play-one step
                // instead of playing.
                AdInstanceConfigManager.forwardLoadOneAndPlayOne(service, loadPlayData, limitPlayTimes, strategy, playList);
            }
        }
        if (adInstance.getData().loadListener != null) {
            adInstance.getData().loadListener.onLoadError(adError);
        }
        if (AdInstanceConfigManager.getLoadCallback(service) != null) {
            AdInstanceConfigManager.getLoadCallback(service).onLoadError(adError);
        }
    }

    @Override
    public void onLoadStart(AdConfig data) {
        super.onLoadStart(data);
        Log.i(service.getTag(), "onAdLoadStart___" + data.adProviderType);
        if (data.loadListener != null) {
            data.loadListener.onLoadStart(data);
        }
        if (AdInstanceConfigManager.getLoadCallback(service) != null) {
            AdInstanceConfigManager.getLoadCallback(service).onLoadStart(data);
        }
    }

    @Override
    public void onLoadSucceeded(final AdConfig data) {
        super.onLoadSucceeded(data);
        Log.i(service.getTag(), "onAdLoadSucceeded___" + data.adProviderType);
        // On success, outside listeners are told before the flag check, so they hear of the load
        // before playback is triggered.
        if (data.loadListener != null) {
            data.loadListener.onLoadSucceeded(data);
        }
        if (AdInstanceConfigManager.getLoadCallback(service) != null) {
            AdInstanceConfigManager.getLoadCallback(service).onLoadSucceeded(data);
        }
        if (loadPlayData.getLoadFlagMap().get(adInstance.getKey()) != null) {
            AdLoadFlag loadFlag = loadPlayData.getLoadFlagMap().get(adInstance.getKey());
            if (loadFlag.isDealt()) {
                Log.i(service.getTag(), data.adProviderType + "_Ad has dealed next ad ,so do nothing");
            } else {
                loadFlag.setDealt(true);
                Log.i(service.getTag(), data.adProviderType + "_Ad load Succeeded and play this and load next");
                // The limitPlayTimes, strategy and play list captured at construction are carried
                // into the next round unchanged.
                AdInstanceConfigManager.forwardPlayOneAndLoadOne(service, loadPlayData, limitPlayTimes, strategy, playList);
            }
        }
    }
}
