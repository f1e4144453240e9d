/*
 * Applies an enter and exit animation pair to a chosen activity's next transition, falling back to
 * the setup-password activity when no target is given.
 */
package app.login.listeners;

import android.app.Activity;

import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class SetupPasswordTransitionHelper {
    public final SetupPasswordActivity activity;

    public SetupPasswordTransitionHelper(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    public void overrideTransition(Activity targetActivity, int inAnimationRes, int outAnimationRes) {
        // A null target means the transition is applied to the activity passed at construction.
        if (targetActivity != null) {
            targetActivity.overridePendingTransition(inAnimationRes, outAnimationRes);
        }
        else {
            activity.overridePendingTransition(inAnimationRes, outAnimationRes);
        }
    }
}
