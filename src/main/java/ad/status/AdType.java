package ad.status;

/**
 * 广告类型
 *  */
public enum AdType {
    //插屏类
    AD_TYPE_INTERSTITIAL,
    //视频类
    AD_TYPE_VIDEO
}
