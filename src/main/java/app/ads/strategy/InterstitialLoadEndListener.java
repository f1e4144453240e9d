package app.ads.strategy;

import android.util.Log;

import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;
import lib.ads.mediation.model.callback.AdPlanCallback;

/**
 * 插屏广告加载结束监听器实现类
 * 负责处理插屏广告加载结束事件
 * 
 * 该类继承 AdPlanCallback，用于监听插屏广告加载结束状态
 * 主要功能：
 * 1. 监听广告加载结束事件
 * 2. 检查剩余加载数量
 * 3. 在加载数量为 0 时通知策略回调
 * 
 * @see AdPlanCallback 广告计划回调
 * @see InterstitialStrategyManager 插屏广告策略管理器
 * @see InterstitialAdCallback 插屏广告回调
 */
public class InterstitialLoadEndListener extends AdPlanCallback {
    /**
     * 插屏广告策略管理器实例
     * 用于访问策略回调
     */
    public final InterstitialStrategyManager manager;

    /**
     * 构造函数
     * 初始化InterstitialLoadEndListener实例
     * 
     * @param manager 插屏广告策略管理器实例
     */
    public InterstitialLoadEndListener(InterstitialStrategyManager manager) {
        this.manager = manager;
    }

    /**
     * 广告加载结束回调
     * 当插屏广告加载结束时调用此方法
     * 
     * @param adLoadPlayData 广告加载播放数据对象，包含广告加载状态信息
     */
    @Override
    public void onAdsLoadEnd(AdLoadPlayData adLoadPlayData) {
        // Only a load count of zero is acted on; any positive count ends here silently. The
        // callback is read through the manager when the event arrives, and with none set the
        // exhausted event is dropped.
        Log.i(InterstitialStrategyManager.TAG, "load onAdsLoadEnd load count = " + adLoadPlayData.getLoadCount());
        // 检查加载数量是否为 0
        if (adLoadPlayData.getLoadCount() == 0) {
            // 没有加载到广告，通知策略回调广告已用完
            if (InterstitialStrategyManager.getStrategyCallback(manager) != null) {
               InterstitialStrategyManager.getStrategyCallback(manager).onAdsExhausted();
            }
        }
    }

}
