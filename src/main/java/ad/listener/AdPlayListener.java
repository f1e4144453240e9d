package ad.listener;

import adkit.mediation.sdk.config.data.AdConfig;
import ad.error.AdError;

/**
 * 广告播放回调接口
 * */
public interface AdPlayListener extends AdCallback {

    /**
     * 广告播放开始
     * */
    void onPlayStart(AdConfig data);

    /**
     * 广告播放准备工作完成
     * */
    void onPlayReady(AdConfig data);

    /**
     * 广告播放完成
     * */
    void onPlayComplete(AdConfig data);

    /**
     * 广告播放关闭
     * */
    void onPlayClosed(AdConfig data);

    /**
     * 广告播放点击
     * */
    void onPlayClicked(AdConfig data);

    /**
     * 广告播放失败
     * @param error 失败信息
     * */
    void onPlayError(AdError error);
}
