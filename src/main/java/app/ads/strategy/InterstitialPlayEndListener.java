package app.ads.strategy;

import android.util.Log;

import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;
import lib.ads.mediation.model.callback.AdPlanCallback;

/**
 * 插屏广告播放结束监听器实现类
 * 负责处理插屏广告播放结束事件
 * 
 * InterstitialPlayEndListener类继承 AdPlanCallback，用于处理广告播放结束事件。
 * 该类的主要功能包括：
 * 1. 监听广告播放结束事件
 * 2. 检查播放数量
 * 3. 在没有播放的广告时通知策略回调
 * 4. 记录广告播放结束日志
 * 
 * 与其他监听器的区别：
 * - InterstitialLoadListener：处理广告加载开始/成功/失败事件
 * - InterstitialPlayListener：处理广告播放状态事件（开始、关闭、成功、失败等）
 * - InterstitialLoadEndListener：处理广告加载结束事件
 * - InterstitialPlayEndListener：处理广告播放结束事件
 * 
 * @see AdPlanCallback 广告计划回调
 * @see InterstitialStrategyManager 插屏广告策略管理器
 * @see AdLoadPlayData 广告加载播放数据
 */
public class InterstitialPlayEndListener extends AdPlanCallback {

    /**
     * 插屏广告策略管理器实例
     * 用于访问策略回调
     */
    public final InterstitialStrategyManager manager;

    /**
     * 构造函数
     * 初始化InterstitialPlayEndListener实例
     * 
     * @param manager 插屏广告策略管理器实例
     */
    public InterstitialPlayEndListener(InterstitialStrategyManager manager) {
        // Keeps the manager, not its callback, so a callback set after the plan started still
        // receives the end event.
        this.manager = manager;
    }

    /**
     * 广告播放结束回调
     * 当插屏广告播放结束时调用此方法
     * 
     * @param adLoadPlayData 广告加载播放数据对象，包含广告播放状态信息
     */
    @Override
    public void onAdsPlayEnd(AdLoadPlayData adLoadPlayData) {
        // 记录广告播放结束日志，包含播放数量
        Log.i(InterstitialStrategyManager.TAG, "loadAndPlay onAdsPlayEnd play count = " + adLoadPlayData.getPlayCount());
        // 检查播放数量是否为 0
        if (adLoadPlayData.getPlayCount() == 0) {
            // 没有播放到广告，通知策略回调广告已用完
            if (InterstitialStrategyManager.getStrategyCallback(manager) != null){
               // Reached only when the plan played nothing. With no strategy callback set, the
               // exhausted event is dropped.
               InterstitialStrategyManager.getStrategyCallback(manager).onAdsExhausted();
            }
        }
    }


}
