/*
 * Animation listener for the lock-creation screen that switches the pattern touch view's input
 * back on when an animation ends. Its start and repeat callbacks do nothing.
 */
package app.ui.graphicalpsw;

import android.view.animation.Animation;

import ws.cysano.im.ui.graphical_psw.CreateDotLockActivity;

public class CreateDotLockAnimationListener implements Animation.AnimationListener {
    public final CreateDotLockActivity activity;

    public CreateDotLockAnimationListener(CreateDotLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        CreateDotLockActivity.getTouchView(activity).setTouchEnable(true);
    }
}
