/*
 * Holds a static lookup from integer ad type keys to the ad service classes that handle them. The
 * static block fills it once, when the class is first initialised. Callers either fetch the class
 * for a key or ask whether a key is registered.
 */
package app.ads.strategy;

import android.util.SparseArray;

import app.ads.admob.AdmobInterstitialService;
import app.ads.admob.AdmobVideoService;
import app.ads.mopub.MopubInterstitialService;
import app.ads.mopub.MopubVideoService;
import app.ads.unity.UnityInterstitialService;
import app.ads.unity.UnityVideoService;
import ads.vungle.impl.InterVungleService;
import ads.vungle.impl.VideoVungleService;
import ad.core.AdBase;

/**
 * 广告类型注册表
 * 管理广告类型与广告服务类的映射关系
 */
public class AdTypeRegistry {

    /**
     * Public and mutable, so any entry put here at runtime is also seen by getAdClass and
     * hasAdClass; SparseArray keys on plain ints.
     */
    public static SparseArray<Class<? extends AdBase>> adClasses = new SparseArray<>();

    static {
        // 注册各广告平台的服务类
        adClasses.put(28, AdmobInterstitialService.class);   // AdMob插页广告
        adClasses.put(118, AdmobVideoService.class);         // AdMob激励视频
        adClasses.put(111, MopubInterstitialService.class);  // MoPub插页广告
        adClasses.put(110, MopubVideoService.class);         // MoPub激励视频
        adClasses.put(130, InterVungleService.class);        // Vungle插页广告
        adClasses.put(120, VideoVungleService.class);        // Vungle激励视频
        adClasses.put(326, UnityInterstitialService.class);  // Unity插页广告
        adClasses.put(327, UnityVideoService.class);         // Unity激励视频
    }

    /**
     * 根据广告类型获取对应的服务类
     * @param adType 广告类型
     * @return 广告服务类
     */
    public static Class getAdClass(int adType) {
        // Returns a raw Class, or null for any key that has no entry.
        return adClasses.get(adType);
    }

    /**
     * 检查是否存在对应类型的广告服务
     * @param adType 广告类型
     * @return 是否存在
     */
    public static boolean hasAdClass(int adType) {
        // Uses the same lookup as getAdClass, so a key counts as present only when it maps to a
        // non-null class.
        return adClasses.get(adType) != null;
    }
}
