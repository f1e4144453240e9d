/*
 * Relays play events for one ad slot to up to three receivers in a fixed order: the per-ad play
 * listener, the manager-wide play callback, then an optional delegate from the caller, each
 * skipped when null. Closing an ad also releases the slot through the manager and adds one to the
 * play count kept in the manager's ad queues, before any receiver is told. It starts no further
 * load or play by itself.
 */
package ad.manager;

import android.util.Log;

import adkit.mediation.sdk.config.data.AdConfig;
import ad.core.AbstractPlayListener;
import ad.error.AdError;
import ad.listener.AdInstance;

/**
 * 转发播放事件
 */
public class ChainedAdListener extends AbstractPlayListener {

    /**
     * Extra listener called last for every event; when null only the first two receivers are told.
     */
    private final AbstractPlayListener delegate;
    private final AdInstanceConfigManager playManager;
    private final AdInstance slot;

    /**
     * The delegate is passed last and may be null.
     */
    public ChainedAdListener(AdInstanceConfigManager playManager,AdInstance slot,AbstractPlayListener delegate) {
        this.playManager = playManager;
        this.slot = slot;
        this.delegate = delegate;
    }

    @Override
    public void onPlayError(AdError error) {
        super.onPlayError(error);
        // The error must carry a config, since its name is read for the log before any receiver is
        // called.
        Log.i(playManager.getTag(), "onAdPlayError___" + error.getAdConfig().name+" _"+error.toString());
        // Errors go to the listener in the slot's data; every other event uses the listener on the
        // config passed in.
        if (slot.getData().playListener != null) {
            slot.getData().playListener.onPlayError(error);
        }
        if(AdInstanceConfigManager.getPlayCallback(playManager) != null){
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayError(error);
        }
        if(delegate != null){
            delegate.onPlayError(error);
        }
    }

    @Override
    public void onPlayClosed(AdConfig adConfig) {
        super.onPlayClosed(adConfig);
        Log.i(playManager.getTag(), "onAdClosed___" + adConfig.name);
        // The slot is released before the count changes and before any receiver runs, so receivers
        // always see it cleaned up.
        playManager.cleanUpAdInstance(slot);
        // Read, add one, write back on the count held by the manager's queues, not on a
        // per-request play data: a count of 2 becomes 3.
        AdInstanceConfigManager.getAdQueuesOf(playManager).setPlaySucceedTimes(AdInstanceConfigManager.getAdQueuesOf(playManager).getPlaySucceedTimes()+1);
        if (adConfig.playListener != null) {
            adConfig.playListener.onPlayClosed(adConfig);
        }
        if(AdInstanceConfigManager.getPlayCallback(playManager) != null){
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayClosed(adConfig);
        }
        // The delegate runs after the manager-wide callback, so it sees the close last.
        if(delegate != null){
            delegate.onPlayClosed(adConfig);
        }
    }

    @Override
    public void onPlayComplete(AdConfig adConfig) {
        super.onPlayComplete(adConfig);
        Log.i(playManager.getTag(), "onAdPlayStart___" + adConfig.name);
        if (adConfig.playListener != null) {
            adConfig.playListener.onPlayComplete(adConfig);
        }
        if(AdInstanceConfigManager.getPlayCallback(playManager) != null){
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayComplete(adConfig);
        }
        if(delegate != null){
            delegate.onPlayComplete(adConfig);
        }

    }

    @Override
    public void onPlayClicked(AdConfig adConfig) {
        super.onPlayClicked(adConfig);
        Log.i(playManager.getTag(), "onAdEnded___" + adConfig.name);
        if (adConfig.playListener != null) {
            adConfig.playListener.onPlayClicked(adConfig);
        }
        if(AdInstanceConfigManager.getPlayCallback(playManager) != null){
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayClicked(adConfig);
        }
        if(delegate != null){
            delegate.onPlayClicked(adConfig);
        }
    }

    @Override
    public void onPlayReady(AdConfig adConfig) {
        super.onPlayReady(adConfig);
        Log.i(playManager.getTag(), "onAdPlaySucceeded___" + adConfig.name);

        if (adConfig.playListener != null) {
            adConfig.playListener.onPlayReady(adConfig);
        }
        if(AdInstanceConfigManager.getPlayCallback(playManager) != null){
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayReady(adConfig);
        }
        if(delegate != null){
            delegate.onPlayReady(adConfig);
        }

    }

    @Override
    public void onPlayStart(AdConfig adConfig) {
        super.onPlayStart(adConfig);
        Log.i(playManager.getTag(), "onAdClick___" + adConfig.name);
        if (adConfig.playListener != null) {
            adConfig.playListener.onPlayStart(adConfig);
        }
        if(AdInstanceConfigManager.getPlayCallback(playManager) != null){
            AdInstanceConfigManager.getPlayCallback(playManager).onPlayStart(adConfig);
        }
        if(delegate != null){
            delegate.onPlayStart(adConfig);
        }
    }
}
