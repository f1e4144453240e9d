/*
 * Defines the contract each ad platform instance implements. An instance is initialized with a
 * Context and an AdConfig, exposes that config and its AdKey, accepts separate load and play
 * listeners, and reports its current AdStatus.
 */
package ad.listener;

import android.content.Context;
import ad.status.AdStatus;
import adkit.mediation.sdk.config.data.AdConfig;
import ad.config.AdKey;

/**
 *
 * 广告平台实例接口
 * */
public interface AdInstance {
    /**
     * 初始化广告平台实例数据
     *
     * @param adConfig 广告相关的数据
     * */
    void init(Context context, AdConfig adConfig);

    /**
     * 返回广告平台实例数据
     * */
    AdConfig getData();

    /**
     * 返回广告平台实例key（adProviderType+adPlacementId组合）,用于Map
     * */
    AdKey getKey();

    /**
     * 设置广告数据加载回调
     * */
    void setLoadListener(AdLoadListener listener);

    /**
     * 设置广告播放回调
     * */
    void setPlayListener(AdPlayListener listener);

    /**
     * 获得当前广告实例状态
     * */
    AdStatus getStatus();

    void reset();
}
