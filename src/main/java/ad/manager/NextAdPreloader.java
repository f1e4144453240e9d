/*
 * Load-and-play manager used by AdProxyManager. Its intercept checks and play cleanup are handed
 * back to the owning manager's limit and counting methods. After a state change it can schedule a
 * delayed reload of the instance through PreloadTimer.
 */
package ad.manager;

import android.util.Log;
import ad.listener.AdInstance;
import ad.status.AdType;

/**
 * 播放前后预加载
 * */
public class NextAdPreloader extends AdInstanceConfigManager {
    public final AdProxyManager manager;
    public final String tag;

    public NextAdPreloader(AdProxyManager manager, String tag) {
        this.manager = manager;
        this.tag = tag;
    }

    @Override
    public boolean isLoadIntercepted(AdInstance adInstance) {
        // The order is provider type, placement id, video list, then position. Because ||
        // short-circuits, a later check, and its analytics event, runs only when every earlier
        // check passes.
        return interceptByProviderType(adInstance) ||
                interceptByPlacementId(adInstance) ||
                interceptByVideoList(adInstance) ||
                interceptByAdPosition(adInstance);
    }

    @Override
    public boolean isPlayIntercepted(AdInstance adInstance) {
        // Playing is blocked by exactly the same four limits as loading.
        return interceptByProviderType(adInstance) ||
                interceptByPlacementId(adInstance) ||
                interceptByVideoList(adInstance) ||
                interceptByAdPosition(adInstance);
    }

    @Override
    public void cleanUpAdInstance(AdInstance adInstance) {
        // Cleanup after a play is where the manager's daily play counters get incremented.
        AdProxyManager.reportPlayStatic(manager, adInstance);
    }

    @Override
    public void onAdStateChanged(long milliseconds, AdInstance adInstance) {
        super.onAdStateChanged(milliseconds, adInstance);
        Log.d(getTag(), "special Preload NextAd,milliseconds=" + milliseconds +
                ",adProviderType=" + adInstance.getData().adProviderType);
        // Example: a video with a 0 ms delay starts a timer that finishes almost at once. A
        // negative delay, or any interstitial, gets no preload.
        if (milliseconds >= 0 && adInstance.getData().adType != AdType.AD_TYPE_INTERSTITIAL) { //milliseconds值不为负数且当前广告不为插屏
            // The 50 ms tick interval has no effect because onTick is empty. Only the final delay
            // matters.
            PreloadTimer preloadTimer = new PreloadTimer(NextAdPreloader.this, milliseconds, 50, adInstance);
            preloadTimer.start();
        } else {
            Log.d(getTag(), "will not special Preload NextAd");
        }
    }

    public boolean interceptByProviderType(AdInstance adInstance) {
        return AdProxyManager.checkProviderType(manager, adInstance);
    }

    public boolean interceptByPlacementId(AdInstance adInstance) {
        return AdProxyManager.checkPlacementId(manager, adInstance);
    }

    public boolean interceptByAdPosition(AdInstance adInstance) {
        return AdProxyManager.checkAdPosition(manager, adInstance);
    }

    public boolean interceptByVideoList(AdInstance adInstance) {
        return AdProxyManager.checkVideoList(manager, adInstance);
    }

    @Override
    public String getTag() {
        return tag;
    }
}
