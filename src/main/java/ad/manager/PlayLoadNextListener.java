/*
 * Drives a load-one-then-play-one run for a slot taken from a queue of ads. Each close releases
 * the slot and adds one to the play count in playData; while that count is below limitPlayTimes it
 * asks the manager to load and play the next ad from adList, and at the limit it ends the run
 * instead. A close may also reload the same slot and preload the slot at the queue head, as the
 * closed ad's config asks, and completion may hand that head slot to the manager's state-change
 * handling. Every event is then passed on to the per-ad listener and the manager-wide play
 * callback.
 */
package ad.manager;

import android.util.Log;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import adkit.mediation.sdk.config.data.AdConfig;
import ad.config.request.AdPlayRequest;
import ad.core.AbstractPlayListener;
import ad.error.AdError;
import ad.listener.AdInstance;
import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;

public class PlayLoadNextListener extends AbstractPlayListener {

    private final AdInstanceConfigManager playManager;
    /**
     * Play data holding the success count that decides when the run ends.
     */
    private final AdLoadPlayData playData;
    /**
     * Number of successful closes after which the run stops; a value of 0 or less ends it on the
     * first close.
     */
    private final int limitPlayTimes;
    private final AdPlayRequest config;
    /**
     * Candidate ads, handed unchanged to the manager each time the next load is started.
     */
    private final List adList;
    private final AdInstance slot;
    /**
     * Only the head is peeked here, never removed; elements are cast to AdInstance, so any other
     * type in the queue would throw.
     */
    private final BlockingQueue queue;

    public PlayLoadNextListener(AdInstanceConfigManager playManager, AdLoadPlayData playData, int limitPlayTimes,
                                AdPlayRequest config, List adList, AdInstance slot, BlockingQueue queue) {
        this.playManager = playManager;
        this.playData = playData;
        this.limitPlayTimes = limitPlayTimes;
        this.config = config;
        this.adList = adList;
        this.slot = slot;
        this.queue = queue;
    }

    @Override
    public void onPlayError(AdError error) {
        super.onPlayError(error);
        // The error must carry a config, since its name is read for the log.
        Log.i(playManager.getTag(), "onAdPlayError___" + error.getAdConfig().name + " _" + error.toString());
        Log.i(playManager.getTag(), error.getAdConfig().name + "_Ad PlayError and load next");
        // A failed play does not add to the count, so it does not use up one of limitPlayTimes;
        // the next load starts before any listener is told.
        AdInstanceConfigManager.forwardLoadOneAndPlayOne(playManager, playData, limitPlayTimes, config, adList);
        if (slot.getData().playListener != null) {
            slot.getData().playListener.onPlayError(error);
        }
        if (AdInstanceConfigManager.getPlayCallback(playManager) != null) {
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayError(error);
        }
    }

    @Override
    public void onPlayClosed(AdConfig adConfig) {
        super.onPlayClosed(adConfig);
        Log.i(playManager.getTag(), "onAdClosed___" + adConfig.name);
        // The slot is released before the count goes up.
        playManager.cleanUpAdInstance(slot);
        // 播放成功次数加一
        playData.setPlaySucceedTimes(playData.getPlaySucceedTimes() + 1);
        int thisPlayTimes = playData.getPlaySucceedTimes();
        Log.i(playManager.getTag(), "adLoadPlayManagerData.getPlaySucceedTimes() =" + thisPlayTimes);
        // Example: with limitPlayTimes 3 and a count of 2 before this close, it becomes 3 and 3 >=
        // 3 ends the run; with 1 before, it becomes 2 and the next ad is loaded.
        if (thisPlayTimes >= limitPlayTimes) {
            Log.i(playManager.getTag(), "this PlayTimes has exceed limitPlayTimes and stop load next");
            //停止播放下一个广告,广告全部播放完了
            AdInstanceConfigManager.forwardPlayEnd(playManager, config, playData);
        } else {
            Log.i(playManager.getTag(), "this PlayTimes does not  exceed limitPlayTimes and will  load  next");
            AdInstanceConfigManager.forwardLoadOneAndPlayOne(playManager, playData, limitPlayTimes, config, adList);
        }

        // Reloading self happens whether or not the limit was just reached.
        if (adConfig.reloadSelf) {
            Log.i(playManager.getTag(), adConfig.name + " _Ad Play closed , to reload self ");
            playManager.loadOneAd(slot);
        } else {
            Log.i(playManager.getTag(), adConfig.name + " _Ad Play closed , do not to reload self ");
        }


        // peek gives null for an empty queue, and then no preload is done; the head slot stays
        // queued.
        AdInstance nextSlot = (AdInstance) queue.peek();
        if (nextSlot != null) {
            if (adConfig.preloadNext) {
                Log.i(playManager.getTag(), adConfig.name + "_Ad closed, to preload next ");
                playManager.loadOneAd(nextSlot);
            } else {
                Log.i(playManager.getTag(), adConfig.name + " _Ad closed, do not to preload next ");
            }
        }


        // Outside listeners hear of the close only after the count, the next step, the reload and
        // the preload have been handled.
        if (adConfig.playListener != null) {
            adConfig.playListener.onPlayClosed(adConfig);
        }
        if (AdInstanceConfigManager.getPlayCallback(playManager) != null) {
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayClosed(adConfig);
        }
    }

    @Override
    public void onPlayComplete(AdConfig adConfig) {
        super.onPlayComplete(adConfig);
        Log.i(playManager.getTag(), "onAdPlayStart___" + adConfig.name);
        // Completion does not change the count, so the check below uses closes so far: with limit
        // 3 and two closes, 2 < 3 and the head slot goes to onAdStateChanged with this ad's
        // stateChangeTime.
        AdInstance nextSlot = (AdInstance) queue.peek();
        if (nextSlot != null) {
            // The interception check is made on the slot that just played, not on the next one.
            if (!playManager.isLoadIntercepted(slot)) {
                Log.i(playManager.getTag(), slot.getData().name + " is not be intercepted");
                if (playData.getPlaySucceedTimes() < limitPlayTimes) {
                    Log.i(playManager.getTag(), "this PlayTimes does not  exceed limitPlayTimes and deal specialPreloadNextAd");
                    playManager.onAdStateChanged(adConfig.stateChangeTime, nextSlot);
                }
            }
        }
        if (adConfig.playListener != null) {
            adConfig.playListener.onPlayComplete(adConfig);
        }
        if (AdInstanceConfigManager.getPlayCallback(playManager) != null) {
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayComplete(adConfig);
        }
    }

    @Override
    public void onPlayClicked(AdConfig adConfig) {
        // Click, ready and start only log and forward; they change neither the queue nor the
        // count.
        super.onPlayClicked(adConfig);
        Log.i(playManager.getTag(), "onAdEnded___" + adConfig.name);
        if (adConfig.playListener != null) {
            adConfig.playListener.onPlayClicked(adConfig);
        }
        if (AdInstanceConfigManager.getPlayCallback(playManager) != null) {
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayClicked(adConfig);
        }
    }

    @Override
    public void onPlayReady(AdConfig adConfig) {
        super.onPlayReady(adConfig);
        Log.i(playManager.getTag(), "onAdPlaySucceeded___" + adConfig.name);

        if (adConfig.playListener != null) {
            adConfig.playListener.onPlayReady(adConfig);
        }
        if (AdInstanceConfigManager.getPlayCallback(playManager) != null) {
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayReady(adConfig);
        }
    }


    @Override
    public void onPlayStart(AdConfig adConfig) {
        super.onPlayStart(adConfig);
        Log.i(playManager.getTag(), "onAdClick___" + adConfig.name);
        if (adConfig.playListener != null) {
            adConfig.playListener.onPlayStart(adConfig);
        }
        if (AdInstanceConfigManager.getPlayCallback(playManager) != null) {
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayStart(adConfig);
        }
    }
}
