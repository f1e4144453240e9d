package ad.status;

/**
 * 广告实例状态
 * */
public enum AdStatus {
    //状态未知
    AD_STATUS_UNKNOWN,
    //实例未初始化
    AD_STATUS_LOAD_NOT_INIT,
    //开始加载
    AD_STATUS_LOAD_START,
    //正在加载
    AD_STATUS_LOAD_IS_LOADING,
    //加载失败
    AD_STATUS_LOAD_FAIL,
    //加载成功
    AD_STATUS_LOAD_LOAD_READY,
    //未初始化
    AD_STATUS_PLAY_NOT_INIT,
    //播放异常
    AD_STATUS_PLAY_PLAY_ERROR,
    //播放开始
    AD_STATUS_PLAY_START,
    //播放中
    AD_STATUS_PLAY_IS_PLAYING,
    //未就绪
    AD_STATUS_PLAY_IS_NOT_READY,
    //播放关闭
    AD_STATUS_PLAY_CLOSED,
    //播放结束
    AD_STATUS_PLAY_COMPLETE,
    //广告点击
    AD_STATUS_CLICK_AD;
}
