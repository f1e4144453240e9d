/*
 * Load listener for a capped, sequential load chain. When one instance finishes loading or fails,
 * the shared AdLoadFlag for that instance's key makes the chain advance at most once per flag. The
 * chain then asks AdInstanceConfigManager to load the next instance, until successful loads reach
 * limitLoadNumber. Every callback is also forwarded to the config's own loadListener and to the
 * manager-wide load callback.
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

/**
 * 限制加载回调
 * */
public class LoadLimitCallback extends AbstractLoadListener {
    public final AdInstanceConfigManager service;
    public final AdLoadPlayData loadPlayData;
    public final AdInstance adInstance;
    public final int limitLoadNumber;
    public final AdPlayRequest strategy;

    public LoadLimitCallback(AdInstanceConfigManager service, AdLoadPlayData loadPlayData, AdInstance adInstance, int limitLoadNumber, AdPlayRequest strategy) {
        this.service = service;
        this.loadPlayData = loadPlayData;
        this.adInstance = adInstance;
        this.limitLoadNumber = limitLoadNumber;
        this.strategy = strategy;
    }

    @Override
    public void onLoadError(AdError adError) {
        super.onLoadError(adError);
        Log.i(service.getTag(), "onAdLoadError___" + adError.getAdConfig().adProviderType + " _" + adError.toString());
        // If no flag is registered for this key, the chain does not advance, and the error is only
        // forwarded.
        if (loadPlayData.getLoadFlagMap().get(adInstance.getKey()) != null) {
            AdLoadFlag loadFlag = loadPlayData.getLoadFlagMap().get(adInstance.getKey());
            if (loadFlag.isDealt()) {
                Log.i(service.getTag(), adError.getAdConfig().adProviderType + "_" + "Ad has dealed next ad ,so do nothing");
            } else {
                // The flag is marked before advancing, so a later duplicate callback for the same
                // key takes the "do nothing" branch.
                loadFlag.setDealt(true);
                // When reloadSelf is set, the failed instance is reloaded on its own, in addition to
                // moving on.
                if (adInstance.getData().reloadSelf) {
                    Log.i(service.getTag(), adError.getAdConfig().adProviderType + "_" + "Ad Load Error and load self");
                    service.loadOneAd(adInstance);
                } else {
                    Log.i(service.getTag(), adError.getAdConfig().adProviderType + "_" + "Ad Load Error and do not load self");
                }
                Log.i(service.getTag(), adError.getAdConfig().adProviderType + "_" + "Ad Load Error and load next");
                // A failure does not raise loadCount, so after an error the chain continues
                // without checking limitLoadNumber.
                AdInstanceConfigManager.forwardLoadThisAndNext(service, loadPlayData, limitLoadNumber, strategy);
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
    public void onLoadSucceeded(AdConfig data) {
        super.onLoadSucceeded(data);
        Log.i(service.getTag(), "onAdLoadSucceeded___" + data.adProviderType);
        // The success count is raised before the flag check, so it counts even when this
        // instance's flag was already dealt.
        loadPlayData.setLoadCount(loadPlayData.getLoadCount() + 1);
        if (loadPlayData.getLoadFlagMap().get(adInstance.getKey()) != null) {
            AdLoadFlag loadFlag = loadPlayData.getLoadFlagMap().get(adInstance.getKey());
            if (loadFlag.isDealt()) {
                Log.i(service.getTag(), data.adProviderType + "_Ad has dealed next ad ,so do nothing");
            } else {
                loadFlag.setDealt(true);
                int loadedCount = loadPlayData.getLoadCount();
                Log.i(service.getTag(), "adLoadPlayManagerData.getLoadSucceedTimes() =" + loadedCount);
                // Example: with limitLoadNumber 3, the third success brings loadCount to 3, and 3
                // >= 3 stops the chain.
                if (loadedCount >= limitLoadNumber) {
                    Log.i(service.getTag(), "this Load Times has exceed limitLoadNumber and stop load next");
                } else {
                    Log.i(service.getTag(), "this Load Times does not  exceed limitLoadNumber and will load next");
                    AdInstanceConfigManager.forwardLoadThisAndNext(service, loadPlayData, limitLoadNumber, strategy);
                }
            }
        }
        // Outside listeners are told only after the chain decision has been made and any next load
        // started.
        if (data.loadListener != null) {
            data.loadListener.onLoadSucceeded(data);
        }
        if (AdInstanceConfigManager.getLoadCallback(service) != null) {
            AdInstanceConfigManager.getLoadCallback(service).onLoadSucceeded(data);
        }
    }
}
