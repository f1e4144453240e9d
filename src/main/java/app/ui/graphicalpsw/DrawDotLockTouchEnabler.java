/*
 * Animation listener that switches the pattern touch view's input back on when the animation ends.
 * The other callbacks are inherited unchanged from NoOpAnimationListener.
 */
package app.ui.graphicalpsw;

import android.view.animation.Animation;

import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;

public class DrawDotLockTouchEnabler extends DrawDotLockActivity.NoOpAnimationListener {
    public final DrawDotLockActivity activity;

    public DrawDotLockTouchEnabler(DrawDotLockActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        DrawDotLockActivity.getTouchView(activity).setTouchEnable(true);
    }
}
