/*
 * Countdown created by InterstitialAd2.startTimer that does nothing on ticks and, when it
 * finishes, reports a load timeout if the ad is still loading.
 */
package ad.core;

import android.os.CountDownTimer;
import ad.listener.AdLoadListener;
import ad.error.AdError;
import ad.error.AdLoadErrorCode;
import ad.status.AdStatus;

public class InterstitialLoadTimer extends CountDownTimer {
    public final InterstitialAd2 ad;
    public final AdLoadListener listener;

    public InterstitialLoadTimer(InterstitialAd2 ad, long millisInFuture, long countDownInterval, AdLoadListener listener) {
        super(millisInFuture, countDownInterval);
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // A null listener skips the check entirely; otherwise the ad's current status is passed as
        // the error's extra, and the ad's own status is left unchanged.
        if (listener != null) {
            //如果加载还在继续,超时标识为有效
            if (ad.getStatus() == AdStatus.AD_STATUS_LOAD_START
                    || ad.getStatus() == AdStatus.AD_STATUS_LOAD_IS_LOADING) {
                listener.onLoadError(new AdError(
                        AdLoadErrorCode.AD_LOAD_TIMEOUT.getCode(),
                        AdLoadErrorCode.AD_LOAD_TIMEOUT.getMessage(),
                        ad.getConfig(), ad.getStatus()));
            }
        }

    }
}
