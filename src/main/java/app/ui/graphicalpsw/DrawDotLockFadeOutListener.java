/*
 * Drives the left half of the pattern screen's closing animation. When it starts, the back button,
 * both texts, the dot panel and the touch view are hidden, and the left edge and lock images are
 * shown. When it ends, the left panel itself is hidden.
 */
package app.ui.graphicalpsw;

import android.view.View;
import android.view.animation.Animation;

import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;

public class DrawDotLockFadeOutListener extends DrawDotLockActivity.NoOpAnimationListener {
    public final DrawDotLockActivity activity;

    public DrawDotLockFadeOutListener(DrawDotLockActivity activity) {
        // NoOpAnimationListener is an inner class of DrawDotLockActivity, so it needs an enclosing
        // instance, which is supplied here.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        DrawDotLockActivity.getBackButton(activity).setVisibility(View.GONE);
        DrawDotLockActivity.getMidTextView(activity).setVisibility(View.GONE);
        DrawDotLockActivity.getBottomTextView(activity).setVisibility(View.GONE);
        DrawDotLockActivity.getDotPanel(activity).setVisibility(View.GONE);
        DrawDotLockActivity.getTouchView(activity).setVisibility(View.GONE);
        DrawDotLockActivity.getLeftEdge(activity).setVisibility(View.VISIBLE);
        DrawDotLockActivity.getLeftLock(activity).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        DrawDotLockActivity.getLeftPanel(activity).setVisibility(View.GONE);
    }
}
