package app.ads.strategy;

import adkit.mediation.sdk.config.data.AdConfig;

/**
 * 插屏广告回调的部分空实现。
 * 为 onPlayStart、onLoadFailed 和 onPlayFailed 提供不做任何处理的实现，
 * 其余回调由子类实现。
 */
public abstract class EmptyInterstitialAdCallback implements InterstitialAdCallback {

    /**
     * Subclasses still have to implement the other six callbacks, including onAdsExhausted.
     */
    @Override
    public void onPlayStart(AdConfig adConfig) {

    }

    /**
     * 广告加载失败回调的空实现。
     * <p>
     * 不执行任何操作。
     *
     * @param adConfig 无效
     */
    @Override
    public void onLoadFailed(AdConfig adConfig) {

    }

    /**
     * 广告播放失败回调的空实现。
     * <p>
     * 不执行任何操作。
     *
     * @param adConfig 无效
     */
    @Override
    public void onPlayFailed(AdConfig adConfig) {

    }

}
