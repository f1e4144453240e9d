/*
 * Applies an enter and exit animation pair to the given activity, or to the activity held by the
 * given FriendActivityClickListener2 when no activity is passed.
 */
package app.friends.listeners;

import android.app.Activity;

public class ActivityTransitionHelper {
    public final FriendActivityClickListener2 holder;

    public ActivityTransitionHelper(FriendActivityClickListener2 holder) {
        this.holder = holder;
    }

    public void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
        // A null activity argument is allowed, but then holder.activity must be non-null.
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        } else {
            holder.activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
