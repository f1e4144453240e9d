package app.ads.strategy;

/**
 * 广告实例标记接口
 * 该接口为空接口，主要用于类型标记目的
 */
public interface AdInstanceMarker {
    // 此接口为标记接口，不包含任何方法
}
