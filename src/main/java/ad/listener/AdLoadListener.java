package ad.listener;

import adkit.mediation.sdk.config.data.AdConfig;
import ad.error.AdError;

/**
 * 广告加载回调接口
 * */
public interface AdLoadListener extends AdCallback {

    /**
     * 广告加载开始
     * */
    void onLoadStart(AdConfig data);

    /**
     * 广告加载成功
     * */
    void onLoadSucceeded(AdConfig data);

    /**
     * 广告加载失败
     * @param error 失败信息
     * */
    void onLoadError(AdError error);
}
