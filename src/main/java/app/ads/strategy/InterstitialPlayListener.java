package app.ads.strategy;

import android.util.Log;

import ad.listener.AdPlayListener;
import ad.error.AdError;
import adkit.mediation.sdk.config.data.AdConfig;

/**
 * 插屏广告播放监听器实现类
 * 实现AdPlayListener接口，处理插屏广告播放过程中的各种事件
 * 
 * InterstitialPlayListener类实现了AdPlayListener接口，用于处理插屏广告播放过程中的各种事件。
 * 该类的主要功能包括：
 * 1. 监听广告播放开始事件
 * 2. 监听广告播放成功事件
 * 3. 监听广告播放结束事件
 * 4. 监听广告播放失败事件
 * 5. 监听广告关闭事件
 * 6. 将事件转发给外部回调
 * 
 * 与其他监听器的区别：
 * - InterstitialLoadListener：处理广告加载开始/成功/失败事件
 * - InterstitialPlayListener：处理广告播放状态事件（开始、关闭、成功、失败等）
 * - InterstitialLoadEndListener：处理广告加载结束事件
 * - InterstitialPlayEndListener：处理广告播放结束事件
 * 
 * 回调传递机制：
 * - Play事件：通过InterstitialAdCallback传递给调用方
 * 
 * @see AdPlayListener 广告播放监听接口
 * @see InterstitialStrategyManager 插屏广告策略管理器
 * @see InterstitialAdCallback 插屏广告回调接口
 * @see AdConfig 广告配置实体类
 */
public class InterstitialPlayListener implements AdPlayListener {

    /**
     * 插屏广告策略管理器实例
     * 用于获取回调并分发事件
     */
    public final InterstitialStrategyManager manager;

    /**
     * InterstitialPlayListener构造函数
     * 初始化广告播放监听器实例
     * 
     * @param manager 插屏广告策略管理器
     */
    public InterstitialPlayListener(InterstitialStrategyManager manager) {
        this.manager = manager;
    }

    /**
     * 广告播放失败回调方法
     * 当插屏广告播放失败时，此方法会被调用
     * 
     * 执行流程：
     * 1. 记录广告播放失败日志
     * 
     * @param adError 广告错误信息对象
     */
    @Override
    public void onPlayError(AdError adError) {
        // 记录广告播放失败日志，包含错误详细信息
        Log.i(InterstitialStrategyManager.TAG, "onAdPlayError_" + adError.toString());
    }

    /**
     * 广告关闭回调方法
     * 当插屏广告被关闭时，此方法会被调用
     * 
     * 执行流程：
     * 1. 记录广告关闭日志
     * 2. 将广告配置信息传递给回调方法
     * 3. 记录广告关闭事件统计信息
     * 
     * @param adConfig 广告配置信息对象，包含广告提供商类型等信息
     */
    @Override
    public void onPlayClosed(AdConfig adConfig) {
        // 记录广告关闭日志
        Log.i(InterstitialStrategyManager.TAG, "onAdClosed_adProviderType=" + adConfig.adProviderType);
        // The close statistic is logged only when a strategy callback is set, and after it
        // returns. It uses the manager's current position, which a later loadAd or loadAndPlay may
        // already have changed.
        if (InterstitialStrategyManager.getStrategyCallback(manager) != null) {
            InterstitialStrategyManager.getStrategyCallback(manager).onPlayClosed(adConfig);
            // 记录广告关闭事件统计信息
            app.core.module.stats.StatisticsHelper.logEvent("adInterstitialCategory", "close", app.core.module.stats.StatisticsHelper.buildParams(adConfig.adProviderType, InterstitialStrategyManager.getAdPosition(manager), adConfig.placementId));
        }
    }

    /**
     * 广告播放开始回调方法
     * 当插屏广告开始播放时，此方法会被调用
     * 
     * 执行流程：
     * 1. 记录广告播放开始日志
     * 2. 将广告配置信息传递给回调方法的 onPlayStart
     * 
     * @param adConfig 广告配置信息对象，包含广告提供商类型等信息
     */
    @Override
    public void onPlayStart(AdConfig adConfig) {
        // 记录广告播放开始日志
        Log.i(InterstitialStrategyManager.TAG, "onAdPlayStart_adProviderType=" + adConfig.adProviderType);
        if (InterstitialStrategyManager.getStrategyCallback(manager) != null) {
            InterstitialStrategyManager.getStrategyCallback(manager).onPlayStart(adConfig);
        }
    }

    /**
     * 广告播放结束回调方法
     * 当插屏广告播放结束时，此方法会被调用
     * 
     * 执行流程：
     * 1. 记录广告播放结束日志
     * 2. 将广告配置信息传递给回调方法
     * 
     * @param adConfig 广告配置信息对象，包含广告提供商类型等信息
     */
    @Override
    public void onPlayComplete(AdConfig adConfig) {
        // 记录广告播放结束日志
        Log.i(InterstitialStrategyManager.TAG, "onAdEnded_adProviderType=" + adConfig.adProviderType);
        if (InterstitialStrategyManager.getStrategyCallback(manager) != null) {
            InterstitialStrategyManager.getStrategyCallback(manager).onPlayEnded(adConfig);
        }
    }

    /**
     * 广告播放成功回调方法
     * 当插屏广告播放成功时，此方法会被调用
     * 
     * 执行流程：
     * 1. 记录广告播放成功日志
     * 2. 将广告配置信息传递给回调方法
     * 3. 记录广告展示成功事件统计信息
     * 
     * @param adConfig 广告配置信息对象，包含广告提供商类型等信息
     */
    @Override
    public void onPlayReady(AdConfig adConfig) {
        // 记录广告播放成功日志
        Log.i(InterstitialStrategyManager.TAG, "onAdPlaySucceeded_adProviderType=" + adConfig.adProviderType);
        // The show_success statistic has the same rule as close: only with a strategy callback
        // set, and with the position current at that moment.
        if (InterstitialStrategyManager.getStrategyCallback(manager) != null) {
            InterstitialStrategyManager.getStrategyCallback(manager).onPlaySucceeded(adConfig);
            // 记录广告展示成功事件统计信息
            app.core.module.stats.StatisticsHelper.logEvent("adInterstitialCategory", "show_success", app.core.module.stats.StatisticsHelper.buildParams(adConfig.adProviderType, InterstitialStrategyManager.getAdPosition(manager), adConfig.placementId));
        }
    }

    /**
     * 广告点击回调方法
     * 策略回调没有点击事件，点击不转发
     * 
     * @param adConfig 广告配置信息对象
     */
    @Override
    public void onPlayClicked(AdConfig adConfig) {
        // A click is not a play start: the strategy callback has no click event, and play errors
        // reach no callback either.
    }

}
