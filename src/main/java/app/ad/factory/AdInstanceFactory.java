/*
 * Holds one process-wide factory that builds and caches ad platform instances. An instance is
 * looked up by an AdKey of provider type and placement id. On a miss it is created by reflection
 * from the config's adClass and stored. Creation errors are printed and surface as a null instance
 * rather than an exception.
 */
package app.ad.factory;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

import support.common.base.util.check.Preconditions;
import ad.listener.AdInstance;
import adkit.mediation.sdk.config.data.AdConfig;
import ad.config.AdKey;

/**
 * 广告实例工厂
 * */
public class AdInstanceFactory extends BaseAdFactory {
    /**
     * Holds one instance per AdKey built from the config's adProviderType and placementId; the
     * LinkedHashMap keeps the order in which keys were first stored.
     */
    public Map<AdKey, AdInstance> instanceMap;
    public AdInstanceFactory() {
        instanceMap = new LinkedHashMap<>();
    }
    /**
     * The holder class defers building the single factory until getInstance is first called.
     */
    public static AdInstanceFactory getInstance() {
        return InstanceHolder.getInstance();
    }
    private static class InstanceHolder {
        public static final AdInstanceFactory INSTANCE = new AdInstanceFactory();

        public static AdInstanceFactory getInstance() {
            return INSTANCE;
        }
    }
    /**
     * 获得广告实例
     * @param adConfig 广告配置信息
     * */
    public AdInstance getAdInstance(AdConfig adConfig) {
        AdInstance adInstance = null;
        try {
            adInstance = createAdInstance(adConfig.adClass, adConfig); //创建广告实例
            // The result is stored even when it came from the cache or is null. A stored null
            // makes the next lookup miss again, so creation is retried.
            instanceMap.put(new AdKey(adConfig.adProviderType, adConfig.placementId), adInstance); //保存
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInstance;
    }
    //创建广告实例
    public synchronized <T extends AdInstance> T createAdInstance(Class<T> clazz, AdConfig adConfig) {
        AdInstance adInstance = null;
        // The cache check and the creation run under the factory's lock, so concurrent calls for
        // one key see a single creation.
        if (instanceMap.get(new AdKey(adConfig.adProviderType, adConfig.placementId)) != null) {
            adInstance = instanceMap.get(new AdKey(adConfig.adProviderType, adConfig.placementId));
        } else {
            Class<?> aClass = null;
            try {
                String className = clazz.getName();
                Preconditions.checkNotNull(className, "the loader class can not be null,you must declare it");
                aClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            try {
                Constructor<?> constructor = aClass.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            try {
                // Instantiation uses the class's no-argument constructor. Reflection failures are
                // printed and leave the result null.
                adInstance = (AdInstance) aClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The unchecked cast trusts the caller's clazz. A cached instance of another class would
        // only fail where the caller uses it as T.
        return (T)adInstance;
    }
}
