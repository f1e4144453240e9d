/*
 * Countdown timer that waits the given delay, ignores every tick, and on finishing asks the
 * NextAdPreloader to load its stored instance.
 */
package ad.manager;

import android.os.CountDownTimer;
import android.util.Log;
import ad.listener.AdInstance;

/**
 * 播放广告前预加载时间处理
 */
public class PreloadTimer extends CountDownTimer {
    public final NextAdPreloader service;
    public final AdInstance adInstance;

    public PreloadTimer(NextAdPreloader service, long millisInFuture, long countDownInterval, AdInstance adInstance) {
        super(millisInFuture, countDownInterval);
        this.service = service;
        this.adInstance = adInstance;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        Log.d(service.getTag(), "time finish ,will  special Preload NextAd");
        // This load happens even if the instance's state has changed again during the delay.
        service.loadOneAd(adInstance);
    }
}
