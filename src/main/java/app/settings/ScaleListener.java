/*
 * Turns pinches seen by EasyTouchListener's scale detector into handler message 17 and cancels
 * that listener's pending long-press and tap tasks. It shares that listener's handler, context and
 * lastTapTime.
 */
package app.settings;

import android.view.ScaleGestureDetector;

import app.util.AppInstalledUtil;
import app.util.Logger;

/**
 * 多指控制监听器
 *
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final EasyTouchListener touch;

    public ScaleListener(EasyTouchListener touch) {
        this.touch = touch;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Logger.info(EasyTouchListener.TAG, "scaleFactor:" + detector.getScaleFactor());
        float scaleFactor = detector.getScaleFactor();

        // Only a factor below 0.58 or above 1.3 counts. The base onScale returns false, so the
        // detector keeps accumulating from the gesture's start, and the factor is the total pinch
        // so far.
        if (!(scaleFactor < 0.58 || scaleFactor > 1.3)) {
            return super.onScale(detector);
        }

        if (touch.handler != null) {
            Logger.info(EasyTouchListener.TAG, "onScale with " + scaleFactor);
            long timeDiff = System.currentTimeMillis();

            // For this package, a pinch less than 3000 ms after the last accepted one is dropped,
            // with lastTapTime as the stamp.
            if (AppInstalledUtil.isCmnPackage(touch.context)) {
                int timeDelay = 3000;
                long duration = timeDiff - touch.lastTapTime;

                if (duration < timeDelay) {
                    Logger.info(EasyTouchListener.TAG, "CMN onScale too Frequent, time duration only:" + duration
                            + ",so do not scale!");
                    return super.onScale(detector);
                }
                // update last time.
                touch.lastTapTime = timeDiff;
            }

            touch.handler.sendEmptyMessage(17);
            touch.handler.removeCallbacks(touch.longPressTask);
            touch.handler.removeCallbacks(touch.clickTask);
        }

        return super.onScale(detector);
    }
}
