package app.ads.strategy;

import android.util.Log;

import ad.listener.AdLoadListener;
import ad.error.AdError;
import adkit.mediation.sdk.config.data.AdConfig;

/**
 * 插屏广告加载监听器实现类
 * 实现AdLoadListener接口，处理插屏广告加载过程中的各种事件
 * 
 * InterstitialLoadListener类实现了AdLoadListener接口，用于处理广告加载过程中的各种事件。
 * 该类的主要功能包括：
 * 1. 监听广告加载开始事件
 * 2. 监听广告加载成功事件
 * 3. 监听广告加载失败事件
 * 4. 将事件转发给外部回调
 * 
 * 与其他监听器的区别：
 * - InterstitialLoadListener：处理广告加载开始/成功/失败事件
 * - InterstitialPlayListener：处理广告播放状态事件（开始、关闭、成功、失败等）
 * - InterstitialLoadEndListener：处理广告加载结束事件
 * - InterstitialPlayEndListener：处理广告播放结束事件
 * 
 * 回调传递机制：
 * - Load事件：通过InterstitialAdCallback传递给调用方
 * - 加载成功时还会通知AdInstanceCallback
 * 
 * @see AdLoadListener 广告加载监听接口
 * @see InterstitialStrategyManager 插屏广告策略管理器
 * @see InterstitialAdCallback 插屏广告回调接口
 * @see AdConfig 广告配置实体类
 */
public class InterstitialLoadListener implements AdLoadListener {

    /**
     * 插屏广告策略管理器实例
     * 用于获取回调并分发事件
     */
    public final InterstitialStrategyManager manager;

    /**
     * InterstitialLoadListener构造函数
     * 初始化广告加载监听器实例
     * 
     * @param manager 插屏广告策略管理器
     */
    public InterstitialLoadListener(InterstitialStrategyManager manager) {
        this.manager = manager;
    }


    /**
     * 广告加载失败回调方法
     * 当插屏广告加载失败时，此方法会被调用
     * 
     * 执行流程：
     * 1. 记录广告加载失败日志
     * 2. 将错误中的广告配置信息传递给回调方法
     * 
     * @param adError 广告错误信息对象
     */
    @Override
    public void onLoadError(AdError adError) {

       // 记录广告加载失败日志，包含错误详细信息
       Log.i(InterstitialStrategyManager.TAG, "onAdLoadError=" + adError.toString());
       // The error's config is forwarded as is. Nothing is sent when no strategy callback is set.
       if (InterstitialStrategyManager.getStrategyCallback(manager) != null) {
           InterstitialStrategyManager.getStrategyCallback(manager).onLoadFailed(adError.getAdConfig());
       }
    }

    /**
     * 广告加载开始回调方法
     * 当插屏广告开始加载时，此方法会被调用
     * 
     * 执行流程：
     * 1. 记录广告加载开始日志
     * 2. 将广告配置信息传递给回调方法
     * 
     * @param adConfig 广告配置信息对象，包含广告提供商类型等信息
     */
    @Override
    public void onLoadStart(AdConfig adConfig) {
        // 记录广告加载开始日志
        Log.i(InterstitialStrategyManager.TAG, "onAdLoadStart_adProviderType=" + adConfig.adProviderType);
        // The callback is looked up on each event, so one replaced between events takes over at
        // once.
        if (InterstitialStrategyManager.getStrategyCallback(manager) != null) {
            InterstitialStrategyManager.getStrategyCallback(manager).onLoadStarted(adConfig);
        }
    }

    /**
     * 广告加载成功回调方法
     * 当插屏广告加载成功时，此方法会被调用
     * 
     * 执行流程：
     * 1. 记录广告加载成功日志
     * 2. 将广告配置信息传递给回调方法
     * 
     * @param adConfig 广告配置信息对象，包含广告提供商类型等信息
     */
    @Override
    public void onLoadSucceeded(AdConfig adConfig) {
        
        // adConfig must be non-null, since its provider type is read before any check.
        Log.i(InterstitialStrategyManager.TAG, "onAdLoadSucceeded_adProviderType=" + adConfig.adProviderType);
        
        // The two callbacks are checked independently. A success reaches the instance callback
        // even when no strategy callback is set, and the other way round.
        if (InterstitialStrategyManager.getStrategyCallback(manager) != null) {
            InterstitialStrategyManager.getStrategyCallback(manager).onLoadSucceeded(adConfig);
        }

        if (InterstitialStrategyManager.getAdShowCallback(manager) != null) {
            InterstitialStrategyManager.getAdShowCallback(manager).onAdLoaded(adConfig);
        }

    }

}
