package app.ads.strategy;

import adkit.mediation.sdk.config.data.AdConfig;

/**
 * 插屏广告回调接口。
 * 用于监听广告加载和播放过程中的各种事件回调。
 * <p>
 * 主要用于通知调用方广告的状态变化。
 */
public interface InterstitialAdCallback {

    /**
     * 没有可用广告时回调
     */
    void onAdsExhausted();

    /**
     * 开启播放回调
     *
     * @param adConfig 开始播放的广告配置
     */
    void onPlayStart(AdConfig adConfig);

    /**
     * 广告视频播放关闭回调。
     * 当广告关闭时调用
     *
     * @param adConfig 关闭的广告配置
     */
    void onPlayClosed(AdConfig adConfig);

    /**
     * 广告加载失败回调。
     * 当广告在加载过程中失败时调用。
     *
     * @param adConfig 加载失败的广告配置
     */
    void onLoadFailed(AdConfig adConfig);

    /**
     * 广告加载成功回调
     * 当广告加载成功后调用
     *
     * @param adConfig 加载成功的广告配置
     */
    void onLoadSucceeded(AdConfig adConfig);

    /**
     * 广告播放成功回调。
     *
     * @param adConfig 正在播放的广告配置
     */
    void onPlaySucceeded(AdConfig adConfig);

    /**
     * 广告播放结束回调
     * 当广告播放完成后调用
     *
     * @param adConfig 播放结束的广告配置
     */
    void onPlayEnded(AdConfig adConfig);

    /**
     * 开始加载回调
     * 当开始加载广告时调用
     *
     * @param adConfig 开始加载的广告配置
     */
    void onLoadStarted(AdConfig adConfig);

    /**
     * 播放失败回调。
     *
     * @param adConfig 播放失败的广告配置
     */
    void onPlayFailed(AdConfig adConfig);
}
