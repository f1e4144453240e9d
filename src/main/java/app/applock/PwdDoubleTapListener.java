/*
 * Double-tap listener that sends message 2 to the activity's handler, revealing the password
 * input, when the tap lands in a bottom corner of the screen.
 */
package app.applock;

import android.view.GestureDetector;
import android.view.MotionEvent;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class PwdDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    public final AppLockPwdActivity activity;

    public PwdDoubleTapListener(AppLockPwdActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override public boolean onDoubleTap(MotionEvent e) {
        final float fx = e.getX();
        final float fy = e.getY();
        // Double tap in the bottom-left or bottom-right corner reveals the password input
        if (fx > 0 && fx <= activity.screenWidth / 6 &&
                fy > 8 * activity.screenHeight / 9 && fy <= activity.screenHeight) {
            AppLockPwdActivity.getHandler(activity).sendEmptyMessage(2);
        }
        // Same bottom band on the right sixth: for a width of 1080, x in (900, 1080].
        if (fx > 5 * activity.screenWidth / 6 && fx <= activity.screenWidth
                && fy > 8 * activity.screenHeight / 9 && fy <= activity.screenHeight) {
            AppLockPwdActivity.getHandler(activity).sendEmptyMessage(2);
        }
        // Returns false in every case, so the double tap is never reported as consumed.
        return false;
    }

    @Override                                           
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
