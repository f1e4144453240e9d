package app.ui.profile;

import android.app.Activity;

import ws.cysano.im.ui.user.MyProfileEditActivity;

/**
 * Applies pending transitions for the profile edit screen.
 */
public class ActivityTransitioner {

    public final MyProfileEditActivity activity;

    public ActivityTransitioner(MyProfileEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Calls {@link Activity#overridePendingTransition(int, int)} on the given activity,
     * or on the profile edit screen when it is null.
     */
    public void overrideTransition(Activity parentActivity, int enterResId, int exitResId) {
        if (parentActivity != null) {
            parentActivity.overridePendingTransition(enterResId, exitResId);
        } else {
            activity.overridePendingTransition(enterResId, exitResId);
        }
    }
}
