/*
 * Relays load events for one ad slot: each event goes to the base listener, is logged under the
 * manager's tag, then goes to the per-ad load listener and finally to the manager-wide load
 * callback, and each receiver is skipped when it is null.
 */
package ad.manager;

import android.util.Log;

import adkit.mediation.sdk.config.data.AdConfig;
import ad.core.AbstractLoadListener;
import ad.error.AdError;
import ad.listener.AdInstance;

/**
 * 转发广告加载事件
 */
public class AdLoadForwarder extends AbstractLoadListener {

    private final AdInstanceConfigManager playManager;
    /**
     * Slot being loaded; on error the listener is read from this slot's data rather than from the
     * error's config.
     */
    private final AdInstance slot;

    public AdLoadForwarder(AdInstanceConfigManager playManager, AdInstance slot) {
        this.playManager = playManager;
        this.slot = slot;
    }

    @Override
    public void onLoadError(AdError error) {
        super.onLoadError(error);
        // The error must carry a config, since its name is read for the log before any listener is
        // told.
        Log.i(playManager.getTag(), "onAdLoadError___" + error.getAdConfig().name+" _"+error.toString());
        if (slot.getData().loadListener != null) {
            slot.getData().loadListener.onLoadError(error);
        }
        if(AdInstanceConfigManager.getLoadCallback(playManager) != null){
            AdInstanceConfigManager.getLoadCallback(playManager).onLoadError(error);
        }
    }

    @Override
    public void onLoadStart(AdConfig adConfig) {
        super.onLoadStart(adConfig);
        Log.i(playManager.getTag(), "onAdLoadStart___" + adConfig.name);
        // Start and success use the listener on the config passed in, not the one in the slot's
        // data.
        if (adConfig.loadListener != null) {
            adConfig.loadListener.onLoadStart(adConfig);
        }
        // The manager-wide callback is always told after the per-ad listener.
        if(AdInstanceConfigManager.getLoadCallback(playManager) != null){
            AdInstanceConfigManager.getLoadCallback(playManager).onLoadStart(adConfig);
        }
    }

    @Override
    public void onLoadSucceeded(AdConfig adConfig) {
        super.onLoadSucceeded(adConfig);
        Log.i(playManager.getTag(), "onAdLoadSucceeded___" + adConfig.name);
        if (adConfig.loadListener != null) {
            adConfig.loadListener.onLoadSucceeded(adConfig);
        }
        if(AdInstanceConfigManager.getLoadCallback(playManager) != null){
            AdInstanceConfigManager.getLoadCallback(playManager).onLoadSucceeded(adConfig);
        }
    }
}
