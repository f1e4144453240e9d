package app.ad.factory;

/**
 * 广告工厂基类
 * */
public abstract class BaseAdFactory {
}
