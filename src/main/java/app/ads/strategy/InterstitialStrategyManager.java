/*
 * Drives interstitial ads through one shared AdProxyManager. init creates the manager once and
 * hands it AdConfigs built for a position. It also registers the load and play listeners, which
 * forward library events to strategyCallback and adShowCallback. Each config starts from the
 * position's provider list in VideoInterstitialConfig, drops blacklisted types (compared after
 * normalizeAdType), and is built by createConfigBuilder and buildAdInstanceConfig. adPosition and
 * activityRef are shared state read while building configs. init must therefore run before loadAd
 * or loadAndPlay, and both of those overwrite adPosition first.
 */
package app.ads.strategy;

import android.app.Activity;
import android.util.Log;

import ad.listener.AdLoadListener;
import ad.listener.AdPlayListener;
import ad.manager.AdProxyManager;
import ad.status.AdType;
import adkit.mediation.sdk.config.data.AdConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 插屏广告策略管理器实现类
 * 管理插屏广告的加载、播放和生命周期控制
 * 
 * 包含广告加载监听、播放监听、配置管理和回调处理等核心功能
 * 
 * 主要功能：
 * 1. 广告加载和播放管理
 * 2. 黑名单过滤处理
 * 3. 策略回调管理
 * 4. 广告实例配置生成
 * 5. 生命周期管理
 * 
 * @see AdProxyManager 广告代理管理器
 * @see InterstitialAdCallback 插屏广告回调接口
 */
public class InterstitialStrategyManager {

    // 日志标签，用于日志输出
    public static final String TAG = "InterstitialStrategyManager";

    // 策略回调接口，用于处理广告加载、播放等事件
    public InterstitialAdCallback strategyCallback;

    // 广告实例回调接口，用于处理广告实例加载成功事件
    public AdInstanceCallback adShowCallback;

    // 黑名单广告类型列表
    public List<Integer> blackAdList = new ArrayList<>();

    // 广告加载超时时间（毫秒）
    public int loadTimeoutMs = 500;

    // 当前活动 Activity 的弱引用
    public WeakReference<Activity> activityRef;

    // 广告代理管理器实例
    public AdProxyManager managerService;

    // 当前广告位置标识
    public int adPosition;

    // 广告加载监听器
    public AdLoadListener loadListener = new InterstitialLoadListener(this);

    // 广告播放监听器
    public AdPlayListener playListener = new InterstitialPlayListener(this);

    /**
     * 获取插屏广告策略回调
     * 供内部监听器使用
     * 
     * @param manager 策略管理器实例
     * @return 策略回调接口
     */
    public static InterstitialAdCallback getStrategyCallback(InterstitialStrategyManager manager){
        // These static accessors are how the load, play and end listeners read this manager's
        // state. The result stays null until setStrategyCallback is called, so every caller
        // null-checks it.
        return manager.strategyCallback;
    }

    /**
     * 获取广告实例回调
     * 供内部监听器使用
     * 
     * @param manager 策略管理器实例
     * @return 广告实例回调接口
     */
    public static AdInstanceCallback getAdShowCallback(InterstitialStrategyManager manager) {
         // InterstitialLoadListener reads this after each load success; when it is null, no
         // AdInstanceCallback is notified.
         return manager.adShowCallback;
    }

    /**
     * 获取广告位置标识
     * 供内部监听器使用
     * 
     * @param manager 策略管理器实例
     * @return 广告位置标识
     */
    public static int getAdPosition(InterstitialStrategyManager manager){
        // Returns the position last stored by init, loadAd or loadAndPlay;
        // InterstitialPlayListener reports it with its close and show_success statistics.
        return manager.adPosition;
    }

    /**
     * 加载广告方法
     * 预加载插屏广告，不立即播放
     * 
     * @param interstitialPosition 插屏广告位置标识
     */
    public void loadAd(int interstitialPosition){
        // Stored first so that listener statistics and later config builds use this position.
        adPosition = interstitialPosition;
        // Passes the provider type numbers from VideoInterstitialConfig rather than built
        // AdConfigs. managerService must already exist from init, or this throws
        // NullPointerException.
        managerService.setLoadPlan(1, VideoInterstitialConfig.getInstance().getInterstitialAdList(interstitialPosition), new InterstitialLoadEndListener(this));
    }

    /**
     * 加载并播放广告方法
     * 加载插屏广告并在加载完成后立即播放
     * 
     * @param adShowType 插屏广告位置标识
     */
    public void loadAndPlay(int adShowType) {
        Log.i(TAG, "loadAndPlay");
        adPosition = adShowType;
        // 重置配置，确保配置是最新的
        resetConfig(adShowType);
        // The end listener reports onAdsExhausted when the plan ends with a play count of 0.
        // Unlike resetConfig, this line does not check managerService for null.
        managerService.setPlanByIndex(1, new InterstitialPlayEndListener(this));
    }

    /**
     * 重置配置方法
     * 按当前位置重新生成广告配置并交给管理器
     * 
     * @param adShowType 插屏广告位置标识
     */
    public void resetConfig(int adShowType) {
        Log.i(TAG, "resetConfig managerService = " + managerService);
        // managerService stays null until init runs; in that case the call does nothing.
        if (managerService != null) {
            List<Integer> adList = VideoInterstitialConfig.getInstance().getInterstitialAdList(adShowType);
            // Configs are rebuilt from scratch on each call, so they reflect the current
            // blacklist, activity and adPosition. Note that adPosition is not updated from
            // adShowType here.
            managerService.cancelLoad(initAdConfigurations(adList));
        }
    }

    /**
     * 获取 InterstitialStrategyManager 单例实例
     * 
     * @return InterstitialStrategyManager 实例
     */
    public static InterstitialStrategyManager getInstance(){
        // Holder idiom: the instance is created when ManagerHolder is first loaded, and JVM class
        // initialisation guarantees that happens once. The public constructor still allows other
        // instances.
        return ManagerHolder.instance;
    }

    /**
     * 构建广告实例配置
     * 为指定广告类型创建广告实例配置对象
     * 
     * @param adProviderType 广告提供商类型
     * @return 广告实例配置对象
     */
    public final AdConfig buildAdInstanceConfig(int adProviderType){
        // Starts from the shared builder and then replaces the placement limit of 3 that the
        // builder set.
        AdConfig.Builder builder = createConfigBuilder(adProviderType);
        // The provider limit is keyed by the type number as a string. For example, type 28 looks
        // up "28" in placementLimits and gets Integer.MAX_VALUE when the key is absent.
        builder.setProviderAdLimit(VideoInterstitialConfig.getInstance().getAdLimitByProviderType("" + adProviderType));
        // The placement limit key joins the type and the placement ID for the current adPosition
        // with an underscore. For example, type 111 with placement P becomes "111_P"; a key that
        // is not configured yields 3.
        builder.setPlacementAdLimit(VideoInterstitialConfig.getInstance().getAdLimitByPlacementId(adProviderType + "_" + VideoInterstitialConfig.getInstance().getPlacementId(adProviderType, adPosition)));
        builder.setAdType(AdType.AD_TYPE_INTERSTITIAL);
        return builder.build();
    }

    /**
     * 获取广告实例配置
     * 根据广告类型创建相应的广告实例配置对象，不支持的类型返回 null
     * 
     * @param adProviderType 广告提供商类型
     * @return 广告实例配置对象
     */
    public final AdConfig getAdInstanceConfigurationByType(int adProviderType) {
        Log.i(TAG, "getAdInstanceConfigurationByType adType = " + adProviderType);

        // Only the listed type numbers produce a config, and both groups are built the same way.
        // Any other type returns null, and initAdConfigurations drops it.
        switch (adProviderType){
            case 1:
            case 28:
            case 111:
            case 130:
            case 326:{
                return buildAdInstanceConfig(adProviderType);
            }
            case 1231:
            case 1236:
            case 1238:
            case 1239:
            case 1241:
            case 1246:{
                return buildAdInstanceConfig(adProviderType);
            }
            default:
                return null;
        }
    }

    /**
     * 初始化管理器
     * 设置管理器实例并初始化广告加载器
     * 
     * @param activity Activity 对象
     * @param interstitialPosition 插屏广告位置标识
     */
    public void init(Activity activity, int interstitialPosition){
        adPosition = interstitialPosition;
        List<Integer> adListWithPosition = VideoInterstitialConfig.getInstance().getInterstitialAdList(interstitialPosition);
        // A weak reference, so this long-lived singleton does not keep the Activity alive.
        // createConfigBuilder passes get() into each config, and that value is null once the
        // Activity is collected.
        activityRef = new WeakReference<>(activity);
        // The manager and its listeners are registered only on the first init. Later calls with
        // another Activity or position reuse the same manager and only go through resetConfig.
        if (managerService == null){
            managerService = new AdProxyManager(activity.getApplicationContext(), "LogInterstitial");
            // 加载广告实例信息
            managerService.loadAds(activity.getApplicationContext(), initAdConfigurations(adListWithPosition), loadListener, playListener);
        }
        // 重新加载广告配置
        resetConfig(adPosition);
    }

    /**
     * The constructor is public, so instances other than the getInstance() one can be made; each
     * instance gets its own listeners bound to itself.
     */
    public InterstitialStrategyManager(){}

    /**
     * 设置策略回调接口
     * 用于接收广告加载和播放事件
     * 
     * @param strategyCallback 策略回调接口实现
     */
    public void setStrategyCallback(InterstitialAdCallback strategyCallback) {
        // May be set to null; every listener checks for null before forwarding an event.
        this.strategyCallback = strategyCallback;
    }

    /**
     * 初始化广告配置列表
     * 将整数类型的广告类型列表转换为 AdConfig 对象列表
     * 
     * @param adListWithPosition 广告类型列表
     * @return 广告配置列表
     */
    public final List<AdConfig> initAdConfigurations(List<Integer> adListWithPosition) {
        Log.i(TAG, "initAdConfigurations");
        List<AdConfig> adInstances = new ArrayList<>();
        // 过滤黑名单
        for (Integer adType : filterAdListWithBlackList(adListWithPosition, blackAdList)) {
            // Returns null for types with no case in getAdInstanceConfigurationByType, and those
            // are skipped. The result can therefore be shorter than the input, or empty.
            AdConfig config = getAdInstanceConfigurationByType(adType.intValue());
            if (config != null) {
                adInstances.add(config);
            }
        }
        return adInstances;
    }

    /**
     * 创建广告配置构建器
     * 为指定广告类型创建基础配置构建器
     * 
     * @param adType 广告类型
     * @return AdConfig.Builder 配置构建器
     */
    public final AdConfig.Builder createConfigBuilder(int adType) {
        AdConfig.Builder builder = new AdConfig.Builder();
        // activityRef must already be set by init; otherwise activityRef is null and this line
        // throws NullPointerException.
        builder.setActivity(activityRef.get());
        builder.setTypePlacementId(VideoInterstitialConfig.getInstance().getPlacementIdForType(adType));
        builder.setUserIdKey(VideoInterstitialConfig.getInstance().getUserIdKey());
        builder.setPlacementId(VideoInterstitialConfig.getInstance().getPlacementId(adType, adPosition));
        builder.setMuted(false);
        builder.setTestMode(false);
        builder.setDebugMode(false);
        builder.setAdPosition(adPosition);
        builder.setAutoReload(true);
        // Takes the timeout from loadTimeoutMs, which is 500 by default.
        builder.setLoadTimeout(loadTimeoutMs);
        builder.setAdProviderType(adType);
        // buildAdInstanceConfig overwrites this value with a looked-up limit.
        builder.setPlacementAdLimit(3);
        builder.setTypePlacementId(VideoInterstitialConfig.getInstance().getPlacementIdForType(adType));
        // Null for any type that is not registered in AdTypeRegistry.
        builder.setAdClass(AdTypeRegistry.getAdClass(adType));
        return builder;
    }

    /**
     * 标准化广告类型
     * 28 和 34 统一为 28；3、22 和 33 统一为 3；其他类型保持不变
     * 
     * @param adProviderType 原始广告类型
     * @return 标准化后的广告类型
     */
    public static int normalizeAdType(int adProviderType) {
        // Used by filterAdListWithBlackList so that aliases count as one type. For example,
        // blacklisting 34 also removes 28, and blacklisting 22 removes 3 and 33.
        int targetType;
        if (adProviderType == 28 || adProviderType == 34) {
            targetType = 28;
        } else if (adProviderType == 3 || adProviderType == 22 || adProviderType == 33) {
            targetType = 3;
        } else {
            targetType = adProviderType;
        }
        return targetType;
    }

    /**
     * 过滤广告列表
     * 根据黑名单过滤广告类型列表
     * 
     * @param adList    原始广告类型列表
     * @param blackAds 黑名单广告类型列表
     * @return 过滤后的广告类型列表
     */
    public static List<Integer> filterAdListWithBlackList(List<Integer> adList, List<Integer> blackAds) {
        List<Integer> filteredAds = new ArrayList<>();
        // This copy is returned only when the blacklist is empty, so the caller's own list object
        // is never handed back.
        List<Integer> tempAdsList = new ArrayList<>(adList);
        // Each entry and each blacklist entry are compared after normalizeAdType. For example,
        // adList [28, 111] with blackAds [34] gives [111]. The order and any duplicates of adList
        // are kept.
        if (blackAds.size() > 0) {
            for (int adType : adList) {
                boolean isInBlackList = false; 
                int standardAdType = normalizeAdType(adType);
                for (Integer blackAdType : blackAds) {
                    int standardBlackAdType = normalizeAdType(blackAdType);
                    if (standardBlackAdType == standardAdType) {
                        isInBlackList = true; 
                        break; 
                    }
                }
                if (!isInBlackList) {
                    filteredAds.add(adType);
                }
            }
        } else {
            filteredAds = tempAdsList;
        }
        Log.i(TAG, "filterAdListWithBlackList originalAdList = " + Arrays.toString(adList.toArray()) + "  blackAdList = " + Arrays.toString(blackAds.toArray()) + "  resultAdList = " + Arrays.toString(filteredAds.toArray()));
        return filteredAds;
    }

    /**
     * 单例模式的静态内部类持有者
     */
    private static class ManagerHolder {
        // 静态实例，在类加载时初始化
        public static InterstitialStrategyManager instance = new InterstitialStrategyManager();
    }
}
