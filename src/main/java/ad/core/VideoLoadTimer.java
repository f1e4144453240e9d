/*
 * Countdown created by VideoAd.startTimer that ignores ticks and, on finish, reports a load
 * timeout when the video is still loading.
 */
package ad.core;

import android.os.CountDownTimer;
import ad.listener.AdLoadListener;
import ad.error.AdError;
import ad.error.AdLoadErrorCode;
import ad.status.AdStatus;

public class VideoLoadTimer extends CountDownTimer {
    public final VideoAd video;
    public final AdLoadListener listener;

    public VideoLoadTimer(VideoAd video, long millisInFuture, long countDownInterval, AdLoadListener listener) {
        super(millisInFuture, countDownInterval);
        this.video = video;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        //如果加载还在继续,超时标识为有效
        if (video.getStatus() == AdStatus.AD_STATUS_LOAD_START
                || video.getStatus() == AdStatus.AD_STATUS_LOAD_IS_LOADING) {
            // The status is checked before the listener; the current status is passed as the
            // error's extra value, and the video's own status stays unchanged.
            if (listener != null) {
                listener.onLoadError(new AdError(
                        AdLoadErrorCode.AD_LOAD_TIMEOUT.getCode(),
                        AdLoadErrorCode.AD_LOAD_TIMEOUT.getMessage(),
                        video.getConfig(),video.getStatus()));
            }
        }
    }
}
