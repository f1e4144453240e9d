/*
 * Drives a play-in-sequence run for one queued slot: after each close or failed play it asks the
 * manager to play the next ad instead of loading one from a list. Closing releases the slot, adds
 * one to the count in playData and ends the run once that count reaches limitPlayTimes; it may
 * also reload this slot and preload the queue head, as the ad's config asks. Completion can pass
 * the queue head to the manager's state-change handling while the limit is not reached. All events
 * are then passed on to the per-ad listener and the manager-wide play callback.
 */
package ad.manager;

import android.util.Log;

import java.util.concurrent.BlockingQueue;

import adkit.mediation.sdk.config.data.AdConfig;
import ad.config.request.AdPlayRequest;
import ad.core.AbstractPlayListener;
import ad.error.AdError;
import ad.listener.AdInstance;
import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;

public class PlaySequenceListener extends AbstractPlayListener {

    private final AdInstanceConfigManager playManager;
    private final AdLoadPlayData playData;
    /**
     * Number of successful closes after which the run stops; a value of 0 or less ends it on the
     * first close.
     */
    private final int limitPlayTimes;
    private final AdPlayRequest config;
    private final AdInstance slot;
    /**
     * Only the head is peeked, never removed; elements are cast to AdInstance.
     */
    private final BlockingQueue queue;

    public PlaySequenceListener(AdInstanceConfigManager playManager, AdLoadPlayData playData, int limitPlayTimes,
                                AdPlayRequest config, AdInstance slot, BlockingQueue queue) {
        this.playManager = playManager;
        this.playData = playData;
        this.limitPlayTimes = limitPlayTimes;
        this.config = config;
        this.slot = slot;
        this.queue = queue;
    }


    @Override
    public void onPlayError(AdError error) {
        super.onPlayError(error);
        // The error must carry a config, since its name is read for the log.
        Log.i(playManager.getTag(), "onAdPlayError___" + error.getAdConfig().name + " _" + error.toString());
        Log.i(playManager.getTag(), error.getAdConfig().name + "_Ad PlayError and Play next");
        // A failed play is not counted, so it uses up none of limitPlayTimes; the next play starts
        // before any listener is told.
        AdInstanceConfigManager.forwardPlayThisAndNext(playManager, playData, limitPlayTimes, config);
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
        // The slot is released before the count goes up and before the next play is asked for.
        playManager.cleanUpAdInstance(slot);
        // 播放成功次数加一
        playData.setPlaySucceedTimes(playData.getPlaySucceedTimes() + 1);
        int thisPlayTimes = playData.getPlaySucceedTimes();

        Log.i(playManager.getTag(), "adLoadPlayManagerData.getPlaySucceedTimes() =" + thisPlayTimes);

        // Example: with limitPlayTimes 1 and a count of 0 before this close, it becomes 1 and 1 >=
        // 1 ends the run; with limit 3 it becomes 1 and the next ad is played.
        if (thisPlayTimes >= limitPlayTimes) {
            Log.i(playManager.getTag(), "thisPlayTimes has exceed limitPlayTimes and stop play next,and play end");
            AdInstanceConfigManager.forwardPlayEnd(playManager, config, playData);
        } else {
            Log.i(playManager.getTag(), "thisPlayTimes does not  exceed limitPlayTimesand will  play next");
            AdInstanceConfigManager.forwardPlayThisAndNext(playManager, playData, limitPlayTimes, config);
        }

        // Reloading self happens whether or not the limit was just reached.
        if (adConfig.reloadSelf) {
            Log.i(playManager.getTag(), adConfig.name + "_Ad closed, to reload self ");
            playManager.loadOneAd(slot);
        } else {
            Log.i(playManager.getTag(), adConfig.name + "_Ad closed, do not to reload self ");
        }
        // peek gives null for an empty queue, and then no preload is done; the head slot stays
        // queued.
        AdInstance nextSlot = (AdInstance) queue.peek();
        if (nextSlot != null) {
            if (adConfig.preloadNext) {
                Log.i(playManager.getTag(), adConfig.name + "_Ad closed, to preload next ");
                playManager.loadOneAd(nextSlot);

            } else {
                Log.i(playManager.getTag(), adConfig.name + "_ Ad closed, do not to preload next ");
            }
        }

        // Outside listeners hear of the close only after the count, the next play, the reload and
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
        // Completion does not change the count; with limit 2 and one close so far, 1 < 2 and the
        // head slot goes to onAdStateChanged with this ad's stateChangeTime.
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
        // Per-ad and manager-wide listeners are told after the state-change step.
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
