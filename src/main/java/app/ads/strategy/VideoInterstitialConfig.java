package app.ads.strategy;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import lib.ads.mediation.model.entity.PlayLimitConfig;
import adkit.mediation.sdk.util.VpnUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频插屏广告配置类
 * 
 * 负责管理插屏广告和激励视频广告的配置信息，包括广告列表、展示间隔、播放次数限制等。
 * 该类采用单例模式。
 * 
 * 主要功能：
 * 1. 管理广告配置数据
 * 2. 处理播放次数限制逻辑
 * 3. 提供插屏与视频广告列表
 * 4. 管理广告提供商的 Placement ID 配置
 * 5. 处理 VPN 状态下的特殊配置
 */
public class VideoInterstitialConfig {

    private static final String TAG = "VideoInterstitialConfig";

    /**
     * 获取单例实例
     * 
     * 提供全局唯一的 VideoInterstitialConfig 实例
     * 
     * @return VideoInterstitialConfig 单例实例
     */
    public static VideoInterstitialConfig getInstance(){
        // The holder class is loaded on the first call, so the instance is created lazily and
        // once, under the JVM's class-init locking.
        return ConfigHolder.instance;
    }

    /**
     * 构造函数
     * 
     * 初始化配置实例，生成随机桶
     */
    public VideoInterstitialConfig(){
        // 生成 0-100 的随机桶
        randomBucket = (int)(Math.random() * 100 + 0.5);
    }

    /**
     * 获取视频播放限制次数
     * 
     * 根据网络状态和广告类型获取对应的播放限制次数
     * 
     * @param context    Context 对象，为 null 时返回 5
     * @param adProviderType 广告提供商类型
     * @return 播放限制次数，默认为 5
     */
    public int getVideoPlayLimit(Context context, int adProviderType) {
        int adCountLimit = 5;
        // A null context gives 5 without any VPN check. Otherwise the per-type VPN or normal map
        // is used, each falling back to 5.
        if (null == context) {
            return adCountLimit;
        }

        // 判断是否有 VPN 连接
        boolean isVPNConnection = VpnUtils.isVpnConnection(context.getApplicationContext());
        Log.i(TAG, "getVideoLimitPlayTimes___isVPNConnection = " + isVPNConnection + ",adProvideType=" + adProviderType);

        // 根据网络状态返回对应的播放限制次数
        if (isVPNConnection) {
            adCountLimit = getVpnCountLimit(adProviderType);
        } else {
            adCountLimit = getNormalCountLimit(adProviderType);
        }

        return adCountLimit;
    }

    /**
     * 获取用户 ID 键
     * 
     * @return 用户 ID 的键名
     */
    public String getUserIdKey() {
        return userIdKey;
    }

    /**
     * 获取广告参数
     * 
     * 根据广告提供商类型获取对应的广告参数
     * 
     * @param adProviderType 广告提供商类型
     * @return 广告参数映射，可能为 null
     */
    public Map<String, Object> getAdParams(int adProviderType){
        // Null for a type with no entry.
        return adParams.get(adProviderType);
    }

    /**
     * 获取插屏广告列表
     * 
     * 返回固定的插屏广告提供商列表，adPosition 当前未使用。
     * 
     * @param adPosition 广告位置标识
     * @return 插屏广告提供商列表
     */
    public List<Integer> getInterstitialAdList(int adPosition){
        List<Integer> retList;

        // A new list on each call, so callers may change it. The position is ignored, and this
        // order (28, 111, 326, 130) is the order the filter and config list keep.
        retList = new ArrayList<>();
        retList.add(28);
        retList.add(111);
        retList.add(326);
        retList.add(130);

        Log.i(TAG, "getInterstitialAdListWithPosition filter result =" + retList);
        return retList;
    }

    /**
     * 获取视频广告列表
     * 
     * 返回固定的视频广告提供商列表，adPosition 当前未使用。
     * 
     * @param adPosition 广告位置标识
     * @return 视频广告提供商列表
     */
    public List<Integer> getVideoAdList(int adPosition){
        List<Integer> retList;

        // A new list each time, with the video types registered in AdTypeRegistry. The position is
        // ignored.
        retList = new ArrayList<>();
        retList.add(118);
        retList.add(110);
        retList.add(327);
        retList.add(120);
        Log.i(TAG, "getVideoAdList filter result= " + retList);

        return retList;
    }

    /**
     * 获取指定类型的 Placement ID
     * 
     * 根据广告提供商类型获取对应的 Placement ID
     * 
     * @param adProviderType 广告提供商类型
     * @return Placement ID，如果不存在则返回 null
     */
    public String getPlacementIdForType(int adProviderType){
        // Null for a type with no entry; createConfigBuilder passes that on to the builder.
        return placementIds.get(adProviderType);
    }

    /**
     * 获取 VPN 连接时的播放限制次数
     * 
     * @return VPN 连接时的播放限制次数
     */
    public int getVpnPlayLimit() {
        return vpnPlayLimit;
    }

    /**
     * 获取播放限制次数
     * 
     * 根据 VPN 状态和达到限制状态获取播放限制次数
     * 
     * @param context Context 对象
     * @return 播放限制次数
     */
    public int getPlayLimit(Context context){
        // 判断是否有 VPN 连接
        boolean isVPNConnection = VpnUtils.isVpnConnection(context.getApplicationContext());
        Log.i(TAG, "getVideoLimitPlayTimes___isVPNConnection = " + isVPNConnection);
        
        // VPN is checked first, so under VPN vpnPlayLimit applies even when limitReached is set.
        // The context must be non-null here, unlike in getVideoPlayLimit.
        if (isVPNConnection){
            return getVpnPlayLimit();
        } else if (isLimitReached()){
            // Once the limit is reached the result is Integer.MAX_VALUE.
            return Integer.MAX_VALUE;
        } else {
            return getDefaultPlayLimit();
        }
    }

    /**
     * 根据广告类型获取展示次数限制
     * 
     * 类型 49 返回 10，其他类型返回 Integer.MAX_VALUE
     * 
     * @param adProviderType 广告提供商类型
     * @return 展示次数限制，不限制时返回 Integer.MAX_VALUE
     */
    public int getCountLimitByType(int adProviderType){
        // Only type 49 is limited; every other type gets Integer.MAX_VALUE.
        if (adProviderType == 49){
            return 10;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 根据 Placement ID 获取展示次数限制
     * 
     * 根据 Placement ID 返回对应的展示次数限制
     * 如果 Placement ID 不符合配置，返回默认值 3
     * 
     * @param placementId Placement ID
     * @return 展示次数限制
     */
    public int getAdLimitByPlacementId(String placementId){
        Log.d(TAG, "getAdLimitWithPlacementId placementId = " + placementId);
        int adLimit = 3;
        // Values in placementLimits must be non-null: a key mapped to null passes containsKey and
        // then fails when unboxed.
        if (placementLimits.containsKey(placementId)){
            adLimit = placementLimits.get(placementId);
            Log.d(TAG, "getAdLimitWithPlacementId fit config adLimit = " + String.valueOf(adLimit));
        } else {
            Log.d(TAG, "getAdLimitWithPlacementId not fit config , return default adLimit = " + adLimit);
        }
        return adLimit;
    }

    /**
     * 根据广告提供商类型获取广告限制
     * 
     * 根据广告提供商类型返回对应的广告限制
     * 如果 adProviderType 存在返回对应值，不存在返回 Integer.MAX_VALUE
     * 
     * @param adProviderType 广告提供商类型
     * @return 广告限制值
     */
    public int getAdLimitByProviderType(String adProviderType){
        Log.d(TAG, "getAdLimitWithAdProviderType adProviderType = " + adProviderType);
        int adLimit = Integer.MAX_VALUE;
        // Uses the same placementLimits map as the placement lookup, keyed by the type as a
        // string. A missing key means Integer.MAX_VALUE.
        if (placementLimits.containsKey(adProviderType)){
            adLimit = placementLimits.get(adProviderType);
            Log.d(TAG, "getAdLimitWithAdProviderType fit config adLimit = " + String.valueOf(adLimit));
        } else {
            Log.d(TAG, "getAdLimitWithAdProviderType not fit config , return default adLimit = 3");
        }
        return adLimit;
    }

    /**
     * 根据广告提供商类型获取展示间隔时间
     * 
     * 类型 49 返回 5000 毫秒，其他类型返回 Long.MAX_VALUE
     * 
     * @param adProviderType 广告提供商类型
     * @return 展示间隔时间（毫秒），不限制时返回 Long.MAX_VALUE
     */
    public long getIntervalByType(int adProviderType){
        if (adProviderType == 49) {
            return 5000L;
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * 获取默认限制值
     * 
     * @return 默认限制值
     */
    public final int getDefaultLimit(){
        return defaultLimit;
    }

    /**
     * 检查是否达到累计播放限制
     * 
     * @return true 表示达到限制，false 表示未达到
     */
    public boolean isLimitReached(){
        return limitReached;
    }

    /**
     * 根据广告提供商类型和位置获取 Placement ID
     * 
     * 如果找到对应配置则返回配置值，否则返回按类型的默认值
     * 
     * @param adProviderType 广告提供商类型
     * @param adPosition     广告位置
     * @return Placement ID
     */
    public String getPlacementId(int adProviderType, int adPosition){
        Log.d(TAG, "getPlacementId adProviderType = " + adProviderType + "  adPosition = " + adPosition);
        String placementId = "";
        // Only the first config with a matching provider type is consulted. If it has no usable ID
        // for the position, the loop stops and the default is used; later configs for the same
        // type are not searched.
        for (ProviderPlacementConfig config : providerConfigs){
            if (config.providerType == adProviderType){
                placementId = config.getPlacementIdByPosition(adPosition);
                if (placementId != null && !placementId.equals("")){
                    Log.d(TAG, "getPlacementId fit type&position return placementId = " + placementId);
                    return placementId;
                }
                break;
            }
        }
        // 配置不匹配，返回按类型的默认值
        placementId = defaultPlacementIds.get(adProviderType);
        Log.d(TAG, "getPlacementId not fit type or position return default placementId = " + placementId);
        return placementId;
    }

    /**
     * 获取默认播放限制值
     * 
     * @return 默认播放限制值
     */
    public int getDefaultPlayLimit(){
        return defaultPlayLimit;
    }

    /**
     * 获取普通网络状态下的播放限制次数
     * 
     * 根据广告提供商类型获取普通网络状态下的播放限制次数
     * 如果找不到配置，返回默认值 5
     * 
     * @param adProviderType 广告提供商类型
     * @return 播放限制次数，默认为 5
     */
    public final int getNormalCountLimit(int adProviderType) {
        // A type with no entry gives 5, the same fallback as the VPN map.
        Integer limit = normalCountLimits.get(adProviderType);
        if (null != limit) {
            Log.i(TAG, "adproviderType=" + adProviderType + ",adCountLimit = " + limit);
            return limit.intValue();
        }
        return 5;
    }

    /**
     * 获取 VPN 网络状态下的播放限制次数
     * 
     * 根据广告提供商类型获取 VPN 网络状态下的播放限制次数
     * 如果找不到配置，返回默认值 5
     * 
     * @param adProviderType 广告提供商类型
     * @return 播放限制次数，默认为 5
     */
    public final int getVpnCountLimit(int adProviderType) {
        Integer limit = vpnCountLimits.get(adProviderType);
        if (null != limit) {
            Log.i(TAG, "adproviderType=" + adProviderType + ",adCountLimit = " + limit);
            return limit.intValue();
        }
        return 5;
    }

    /**
     * 创建播放限制配置
     * 
     * 根据 Context 和广告提供商类型创建播放限制配置对象
     * 
     * @param context        Context 对象
     * @param adProviderType 广告提供商类型
     * @return PlayLimitConfig 播放限制配置对象
     */
    public PlayLimitConfig createAdInstanceConfig(Context context, int adProviderType) {
        // The play limit comes from getVideoPlayLimit, so it depends on VPN state and is 5 when
        // nothing matches. The second value is defaultLimit, 18 unless changed.
        return new PlayLimitConfig(VideoInterstitialConfig.getInstance().getVideoPlayLimit(context, adProviderType), getDefaultLimit());
    }

    /**
     * 随机桶
     * 取值范围 0-100
     */
    public int randomBucket = 0;

    /**
     * 是否启用
     */
    public boolean enabled = false;

    /**
     * 广告类型列表
     */
    public List<Integer> adList = new ArrayList<>();

    /**
     * 按广告类型的播放限制次数
     */
    public Map<Integer, Integer> providerLimits = new HashMap<>();

    /**
     * 普通网络状态下的限制播放次数 Map（Key 为广告提供商类型）
     * 存储各广告类型在普通网络状态下的播放限制
     */
    public Map<Integer, Integer> normalCountLimits = new HashMap<>();

    /**
     * 额外配置对象列表
     */
    public List<Object> extraObjects = new ArrayList<>();

    /**
     * 广告提供商 Placement ID 配置（包含位置信息）
     * 存储广告提供商按广告位置配置的 Placement ID
     */
    public List<ProviderPlacementConfig> providerConfigs = new ArrayList<>();

    /**
     * 按 key 存储的广告类型列表
     */
    public SparseArray<List<Integer>> positionAdLists = new SparseArray<>();

    /**
     * 广告类型对应的默认 Placement ID
     * 位置配置未命中时使用
     */
    public SparseArray<String> defaultPlacementIds = new SparseArray<>();

    /**
     * 广告限制配置（key 为 Placement ID 或广告提供商类型字符串）
     */
    public Map<String, Integer> placementLimits = new HashMap<>();

    /**
     * 默认限制值，用于创建播放限制配置
     */
    public int defaultLimit = 18;

    /**
     * 按 key 存储的广告提供商列表
     */
    public SparseArray<List<Integer>> providerAdLists = new SparseArray<>();

    /**
     * 插屏广告列表
     */
    public List<Integer> interstitialList = new ArrayList<>();

    /**
     * 视频广告列表
     */
    public List<Integer> videoList = new ArrayList<>();

    /**
     * 过滤后的广告类型列表
     */
    public List<Integer> filteredAdList = new ArrayList<>();

    /**
     * 用户 ID 键名
     */
    public String userIdKey = "userId";

    /**
     * VPN 连接时的累计播放限制次数
     */
    public int vpnPlayLimit = Integer.MAX_VALUE;

    /**
     * 按广告类型存储的广告参数
     */
    public SparseArray<Map<String, Object>> adParams = new SparseArray<>();

    /**
     * 按广告类型存储的 Placement ID
     */
    public SparseArray<String> placementIds = new SparseArray<>();

    /**
     * 非 VPN 时的默认播放限制次数
     */
    public int defaultPlayLimit = Integer.MAX_VALUE;

    /**
     * 是否达到累计播放限制
     */
    public boolean limitReached = false;

    /**
     * 插屏广告顺序列表
     */
    public List<Integer> interstitialOrder = new ArrayList<>();

    /**
     * 视频广告顺序列表
     */
    public List<Integer> videoOrder = new ArrayList<>();

    /**
     * 其他配置对象列表
     */
    public List<Object> cachedObjects = new ArrayList<>();

    /**
     * 广告类型列表
     */
    public List<Integer> extraAdList = new ArrayList<>();

    /**
     * VPN 状态下的广告提供商播放次数限制配置
     * 按广告提供商类型存储 VPN 状态下的播放次数限制配置
     */
    public Map<Integer, Integer> vpnCountLimits = new HashMap<>();

    /**
     * 静态内部类持有者，实现单例模式
     */
    private static class ConfigHolder {
        /** 单例实例 */
        public static VideoInterstitialConfig instance = new VideoInterstitialConfig();
    }

    /**
     * 提供商 Placement ID 配置内部类（支持位置信息）
     * 
     * 存储广告提供商和对应位置的 Placement ID 配置
     */
    private static class ProviderPlacementConfig {
        /** 广告提供商类型 */
        public int providerType;
        
        /** 位置 Placement ID 配置列表 */
        public List<PositionPlacement> placements = new ArrayList<>();
        
        /**
         * 根据广告位置获取 Placement ID
         * 
         * @param adPosition 广告位置标识
         * @return Placement ID，如果找不到则返回空字符串
         */
        public String getPlacementIdByPosition(int adPosition){
            // The first entry with a matching position wins. An empty string means no match, and
            // getPlacementId treats an empty ID the same way.
            for (PositionPlacement placement : placements){
                if (placement.position == adPosition){
                    return placement.placementId;
                }
            }
            return "";
        }

        /**
         * 位置 Placement ID 配置内部类
         * 
         * 存储广告位置和对应的 Placement ID 配置
         */
        private static class PositionPlacement {
            /** 广告位置标识 */
            public int position;
            
            /** 对应的 Placement ID */
            public String placementId;
        }
    }


}
