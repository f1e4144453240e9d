package app.match;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import ws.cysano.im.ui.match.MatchFriendActivity;

/**
 * Returns the activity's tab view to zero translation when an animation is cancelled. This undoes
 * the random offsets that MatchJitterAnimListener applies on each frame; only cancellation
 * triggers the reset here.
 */
public class MatchAnimationResetListener extends AnimatorListenerAdapter {
    public final MatchFriendActivity activity;

    public MatchAnimationResetListener(MatchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        MatchFriendActivity.getTabView(activity).setTranslationX(0);
        MatchFriendActivity.getTabView(activity).setTranslationY(0);
    }
}
