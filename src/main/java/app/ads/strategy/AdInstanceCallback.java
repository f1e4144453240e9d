package app.ads.strategy;

import adkit.mediation.sdk.config.data.AdConfig;

/**
 * 广告实例回调接口
 * 用于接收广告加载成功事件
 */
public interface AdInstanceCallback {

    /**
     * 广告加载成功回调
     * 当广告成功加载完成时调用此方法
     * 
     * @param adConfig 广告配置信息对象
     */
    void onAdLoaded(AdConfig adConfig);

}
