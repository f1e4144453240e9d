/*
 * Enforces daily play limits for ad instances and records their plays, and hands all load and play
 * scheduling to a NextAdPreloader that it creates in the constructor. That preloader calls back
 * into this manager for its intercept checks and its play reporting. The counters live in
 * AdStorage, keyed by provider type, placement id, position or video list name plus fixed
 * suffixes. The interceptBy methods read the same keys that reportPlay increments, so a change to
 * one key must also be made in the other place. Each limit that is hit is also logged as an
 * analytics event.
 */
package ad.manager;

import android.content.Context;
import android.util.Log;
import ad.listener.AdInstance;
import ad.listener.AdLoadListener;
import ad.listener.AdPlayListener;
import ad.status.AdStatus;
import ad.status.AdType;
import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;
import adkit.mediation.sdk.ad.manager.data.VideoListData;
import adkit.mediation.sdk.ad.manager.proxy.AdServiceProxy;
import adkit.mediation.sdk.config.data.AdConfig;
import adkit.mediation.sdk.config.strategy.LoadPlayStrategy;
import ad.util.AdStorage;
import adkit.mediation.sdk.util.VpnUtils;
import ad.util.Analytics;

import java.util.List;

import support.common.base.util.check.Preconditions;

/**
 * 对接业务层的接口类
 * 1.加载（调整广告加载计划）
 * 2.播放（按播放次数拦截）
 * 3.统计，上报
 */
public class AdProxyManager implements AdServiceProxy {
    /**
     * The constructor overwrites this default with its tag argument.
     */
    public String tag = "ProxyManagerService";
    /**
     * Stays null until setVideoListData is called. While it is null, the video-list limit never
     * intercepts and no per-list count is written.
     */
    public VideoListData videoListData;
    public Context context; //上下文
    public AdInstanceConfigManager playService; //广告数据加载播放处理
    /**
     * A null context fails the precondition check before any field is set. The play service is
     * created last and is handed this manager, so its intercept checks call back into this object.
     */
    public AdProxyManager(Context context, String tag) {
        Preconditions.checkNotNull(context);
        this.context = context;
        this.tag = tag;
        playService = createPlayService(tag);
    }

    /**
     * 判断广告播放次数是否到达上限
     */
    public final boolean interceptByProviderType(AdInstance adInstance) {
        Preconditions.checkNotNull(adInstance, "adInstanceService can not be null");
        AdConfig adConfig = adInstance.getData();
        // For a video the count comes from videoPlayLimit.countKey, and for an interstitial from
        // the provider-plus-suffix key. Any other type counts 0, so it is blocked only when
        // providerAdLimit is 0 or less.
        int playAdCount = this.getPlayedCount(adInstance);
        int adLimitPlayTimes = adConfig.providerAdLimit;
        if (adConfig.adType == AdType.AD_TYPE_VIDEO) {
            // Video configs must carry a non-null videoPlayLimit, because both the limit and the
            // stored counter key come from it.
            adLimitPlayTimes = adConfig.videoPlayLimit.limitPlayTimes;
        }
        Log.d(this.tag, "defaultInterceptByAdProviderType adProviderType=" + adConfig.adProviderType +
                "_aDAlreadyPlayTimes=" + playAdCount + "_limitPlayTimes=" + adLimitPlayTimes);
        // The comparison is >=, so with a limit of 3 and 3 plays already recorded, the 4th play is
        // blocked.
        boolean limit = playAdCount >= adLimitPlayTimes;
        this.reportIntercept(limit, adConfig, "exceed_play_times_by_ad_provider_type", adConfig.adProviderType + "");
        return limit;
    }

    /**
     * 获取广告已播放次数
     */
    public final int getPlayedCount(AdInstance adInstance) {
        AdConfig adConfig = adInstance.getData();
        // The video branch uses the two-argument AdStorage read, with the provider type and the
        // config's countKey. The interstitial branch uses one concatenated key. Both must match
        // the keys that reportPlay increments.
        return adConfig.adType == AdType.AD_TYPE_VIDEO ? AdStorage.getTodayCount(this.context, adConfig.adProviderType, adConfig.videoPlayLimit.countKey) :
                (adConfig.adType == AdType.AD_TYPE_INTERSTITIAL ? AdStorage.getTodayCount(this.context, adConfig.adProviderType + "ad_offer_install") : 0);
    }

    /**
     * 播放后记录广告播放次数
     */
    public final void reportPlay(AdInstance adInstance) {
        // Each counter is written only when its flag (countProviderPlays, countPlacementPlays or
        // countPositionPlays) is set. A counter that is never written stays at its stored value,
        // so that limit only trips if it is already reached.
        AdConfig data = adInstance.getData();
        if (data.countProviderPlays) {
            if (data.adType == AdType.AD_TYPE_VIDEO) {
                AdStorage.increaseTodayCount(this.context, data.adProviderType, data.videoPlayLimit.countKey);
            } else if (data.adType == AdType.AD_TYPE_INTERSTITIAL) {
                AdStorage.increaseTodayCount(this.context, data.adProviderType + "ad_offer_install");
            }
        }
        if (data.countPlacementPlays) {
            AdStorage.increaseTodayCount(this.context, data.placementId + "place_ment_one_day_play");
        }
        if (data.countPositionPlays) {
            AdStorage.increaseTodayCount(this.context, data.adPosition + "ad_play_by_position");
        }
        // Unlike the three counters above, the list-name counter is not gated by a config flag. It
        // is incremented for every video play while videoListData is set.
        if (this.videoListData != null && adInstance.getData().adType == AdType.AD_TYPE_VIDEO) {
            AdStorage.increaseTodayCount(this.context, this.videoListData.getVideoListName() + "ad_play_by_list_name");
        }
    }

    /**
     * 记录广告播放次数
     */
    public static void reportPlayStatic(AdProxyManager adProxyManager, AdInstance adInstance) {
        adProxyManager.reportPlay(adInstance);
    }


    @Override
    public void loadAds(Context context, List<AdConfig> adConfigs, AdLoadListener loadListener, AdPlayListener playListener) {
        // Passes the configs and listeners to the play service's initialize step, which the other
        // load and plan methods then work on.
        playService.initialize(context, adConfigs, loadListener, playListener);
    }

    @Override
    public void loadAllAds(int loadLimitNumber, LoadPlayStrategy loadStrategy, List<Integer> adProviderTypes) {
        playService.loadAllAds(loadLimitNumber, loadStrategy, adProviderTypes);
    }

    @Override
    public void loadAdsWithCallback(int loadCountLimit, LoadPlayStrategy strategy) {
        playService.loadAdsWithCallback(loadCountLimit, strategy);
    }



    /** Loads ads and plays each as it loads, up to limitPlayTimes plays (the manager's load-and-play plan). */
    public void loadAndPlayPlan(int limitPlayTimes, LoadPlayStrategy strategy, List<Integer> adProviderTypes) {
        playService.loadAndPlayAds(limitPlayTimes, strategy, adProviderTypes);
    }

    @Override
    public void loadAdsOfTypes(int adNum, List<Integer> adTypes) {
        playService.loadAdsOfTypes(adNum, adTypes);
    }

    @Override
    public void updatePlan(int limitPlayTimes, LoadPlayStrategy loadPlayStrategy, List<Integer> adProviderTypes) {
        // Despite its name, this starts playAllAds on the play service rather than changing a
        // stored plan.
        playService.playAllAds(limitPlayTimes, loadPlayStrategy, adProviderTypes);
    }

    public final boolean interceptByVideoList(AdInstance adInstance) {
        Preconditions.checkNotNull(adInstance, "adInstanceService can not be null");
        AdConfig adConfig = adInstance.getData();
        boolean intercept = false;
        VideoListData videoListLimitData = this.videoListData;
        // This check reads the field, while the local copy above is used for the reads below. Both
        // hold the same reference here.
        if (this.videoListData != null && adInstance.getData().adType == AdType.AD_TYPE_VIDEO) {
            int playAdCount = AdStorage.getTodayCount(this.context, videoListLimitData.getVideoListName() + "ad_play_by_list_name");
            int adLimitPlayTimes = videoListLimitData.getLimitPlayTimes();
            Log.d(this.tag, "defaultInterceptByVideoListName adProviderType=" + adConfig.adProviderType +
                    "_videoListLimitData.getVideoListName()=" + videoListLimitData.getVideoListName() + "_aDAlreadyPlayTimes=" + playAdCount +
                    "_limitPlayTimes=" + adLimitPlayTimes);
            // Example: list limit 5 and 5 list plays recorded today, so 5 >= 5 and the ad is
            // intercepted.
            intercept = playAdCount >= adLimitPlayTimes;
            this.reportIntercept(intercept, adConfig, "exceed_play_times_by_ad_videoStrategy", videoListLimitData.getVideoListName());
        }

        return intercept;
    }

    /**
     * The counter key is the placement id plus a fixed suffix, and the limit is placementAdLimit.
     */
    public final boolean interceptByPlacementId(AdInstance adInstance) {
        Preconditions.checkNotNull(adInstance, "adInstanceService can not be null");
        AdConfig adConfig = adInstance.getData();
        // This is the same key that reportPlay increments when countPlacementPlays is set.
        int playAdCount = AdStorage.getTodayCount(this.context, adConfig.placementId + "place_ment_one_day_play");
        int adLimitPlayTimes = adConfig.placementAdLimit;
        Log.d(this.tag, "defaultInterceptByPlacementId adProviderType=" + adConfig.adProviderType +
                "_adPlacementId=" + adConfig.placementId + "_aDAlreadyPlayTimes=" + playAdCount + "_limitPlayTimes=" + adLimitPlayTimes);
        boolean limit = playAdCount >= adLimitPlayTimes;
        this.reportIntercept(limit, adConfig, "exceed_play_times_by_ad_placement_id", adConfig.placementId + "");
        return limit;
    }

    /**
     * The counter key is the position plus a fixed suffix, and the limit is positionAdLimit.
     */
    public final boolean interceptByAdPosition(AdInstance adInstance) {
        Preconditions.checkNotNull(adInstance, "adInstanceService can not be null");
        AdConfig adConfig = adInstance.getData();
        int adPosition = adConfig.adPosition;
        // Despite its name, pageNumber holds today's play count for this ad position.
        int pageNumber = AdStorage.getTodayCount(this.context, adPosition + "ad_play_by_position");
        int adLimitPlayTimes = adConfig.positionAdLimit;
        Log.d(this.tag, "defaultInterceptByAdPosition adProviderType=" + adConfig.adProviderType +
                "_adPosition=" + adPosition + "_aDAlreadyPlayTimes=" + pageNumber + "_limitPlayTimes=" +
                adLimitPlayTimes);
        // Example: positionAdLimit 2 with 2 recorded plays blocks the ad. If countPositionPlays is
        // never set, the count stays put, so the limit trips only if it was already reached.
        boolean limit = pageNumber >= adLimitPlayTimes;
        this.reportIntercept(limit, adConfig, "exceed_play_times_by_ad_position", adConfig.adPosition + "");
        return limit;
    }
    //创建广告播放和加载配置管理类
    public final AdInstanceConfigManager createPlayService(String tag) {
        // The returned preloader keeps a reference to this manager, so its intercept and cleanup
        // calls land in the methods above.
        return new NextAdPreloader(this, tag);
    }

    public static boolean checkProviderType(AdProxyManager adProxyManager, AdInstance adInstance) {
        return adProxyManager.interceptByProviderType(adInstance);
    }

    public static boolean checkPlacementId(AdProxyManager adProxyManager, AdInstance adInstance) {
        return adProxyManager.interceptByPlacementId(adInstance);
    }

    public static boolean checkAdPosition(AdProxyManager adProxyManager, AdInstance adInstance) {
        return adProxyManager.interceptByAdPosition(adInstance);
    }

    public static boolean checkVideoList(AdProxyManager adProxyManager, AdInstance adInstance) {
        return adProxyManager.interceptByVideoList(adInstance);
    }

    @Override
    public void cancelLoad(List<AdConfig> adConfigs) {
        // Cancelling a load is done by resetting the play service's configurations for the given
        // configs.
        playService.resetConfigurations(adConfigs);
    }

    /**
     * 根据广告类型（插屏或视频）获取准备就绪的广告
     * @param type 广告类型
     * @return 广告平台类型
     */
    @Override
    public int getReadyProviderType(AdType type) {
        AdLoadPlayData adLoadPlayData = this.getLoadPlayData();
        // Scans the queue in order and returns the first instance of the requested type that is
        // load-ready and not play-intercepted. Each intercept check can log an analytics event, so
        // this lookup can emit events. If no instance matches, it returns -1.
        for (AdInstance instance : Preconditions.checkNotNull(adLoadPlayData.getAdInstanceQueue())) {
            if (instance.getData().adType == type && instance.getStatus() == AdStatus.AD_STATUS_LOAD_LOAD_READY &&
                    !this.playService.isPlayIntercepted(instance)) {
                return instance.getData().adProviderType;
            }
        }
        return -1;
    }

    public void setVideoListData(VideoListData videoListLimitData) {
        this.videoListData = videoListLimitData;
    }

    @Override
    public void setLoadPlan(int loadLimitNumber, List<Integer> adProviderTypes, LoadPlayStrategy strategy) {
        playService.setLoadPlan(loadLimitNumber, adProviderTypes, strategy);
    }

    @Override
    public AdLoadPlayData getLoadPlayData() {
        return playService.getAdQueues();
    }
    public final void reportIntercept(boolean intercept, AdConfig adConfig, String eventName,
                               String throughMsg) {
        // Nothing is logged unless the limit was actually hit.
        if (!intercept) return;
        boolean isVPNConnect = VpnUtils.isVpnConnection(this.context.getApplicationContext());
        // The event category is "ad_instance_" plus the provider type. Example: eventName
        // "exceed_play_times_by_ad_position", throughMsg "4", VPN active, so the detail becomes
        // "4_VPN".
        Analytics.getInstance().logEvent("ad_instance_" + adConfig.adProviderType, eventName,
                isVPNConnect ? throughMsg + "_VPN" : throughMsg);
    }

    /** Loads one and plays one, in turn, until limitPlayTimes have played. */
    public void setPlanByIndex(int limitPlayTimes, LoadPlayStrategy strategy) {
        // Runs the same flow as loadAdsWithCallback, with limitPlayTimes passed as its count
        // limit.
        loadAdsWithCallback(limitPlayTimes, strategy);
    }
}
