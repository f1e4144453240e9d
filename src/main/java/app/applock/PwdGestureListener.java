/*
 * Gesture listener for the password activity: a long press restarts the idle timer, and on the
 * body themes a single tap is hit-tested against bodyImage and talkText, sending message 4 or 5 to
 * the activity's handler. Every boolean method returns false, so no gesture is reported as
 * consumed.
 */
package app.applock;

import android.view.GestureDetector;
import android.view.MotionEvent;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;
import ws.cysano.im.ui.applockmanager.AppLockScreenActivity;

public class PwdGestureListener implements GestureDetector.OnGestureListener {
    public final AppLockPwdActivity activity;

    public PwdGestureListener(AppLockPwdActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override public void onLongPress(MotionEvent e) {
        // A long press anywhere restarts the activity's idle timer, on every theme.
        AppLockPwdActivity.invokeRestartIdleTimer(activity);
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                    float velocityY) {
        return false;
    }

    @Override 
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override public void onShowPress(MotionEvent e) {
    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
        // Taps are ignored on all themes except the two body themes.
        if (activity.theme != AppLockScreenActivity.screenTypeBodyBlack
                && activity.theme != AppLockScreenActivity.screenTypeBodyWhite) {
            return false;
        }
        float x = e.getX();
        float y = e.getY();
        // These bounds from getLeft, getTop, getRight and getBottom are positions within each
        // view's parent.
        int legLeft = activity.bodyImage.getLeft();
        int legTop = activity.bodyImage.getTop();
        int legRight = activity.bodyImage.getRight();
        int legBottom = activity.bodyImage.getBottom();
        int textLeft = activity.talkText.getLeft();
        int textTop = activity.talkText.getTop();
        int textRight = activity.talkText.getRight();
        int textBottom = activity.talkText.getBottom();
        // Edges are inclusive; a tap where the two rectangles overlap sends both 4 and 5, in that
        // order.
        if (x >= legLeft && x <= legRight && y >= legTop && y <= legBottom) {
            AppLockPwdActivity.getHandler(activity).sendEmptyMessage(4);
        }
        if (x >= textLeft && x <= textRight && y >= textTop && y <= textBottom) {
            AppLockPwdActivity.getHandler(activity).sendEmptyMessage(5);
        }
        return false;
    }
}
