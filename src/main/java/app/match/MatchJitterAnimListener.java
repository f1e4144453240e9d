/*
 * On every animation frame, shifts the activity's tab view by a fresh random offset to make it
 * shake. nextFloat() minus 0.5 lies in [-0.5, 0.5), and scaling by 0.05 gives up to ±2.5% of the
 * view's size. For a view 200 pixels wide, X lands within [-5, 5) pixels.
 */
package app.match;

import android.animation.ValueAnimator;

import ws.cysano.im.ui.match.MatchFriendActivity;

public class MatchJitterAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final MatchFriendActivity activity;

    public MatchJitterAnimListener(MatchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        MatchFriendActivity.getTabView(activity).setTranslationX(
                (MatchFriendActivity.getRandom().nextFloat() - 0.5f)
                        * MatchFriendActivity.getTabView(activity).getWidth() * 0.05f);
        MatchFriendActivity.getTabView(activity).setTranslationY(
                (MatchFriendActivity.getRandom().nextFloat() - 0.5f)
                        * MatchFriendActivity.getTabView(activity).getHeight() * 0.05f);
    }
}
