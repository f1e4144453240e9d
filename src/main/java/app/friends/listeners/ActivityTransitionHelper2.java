/*
 * Sets the enter and exit animations for the pending activity transition, on the activity passed
 * in or, when that is null, on the parent fragment's activity.
 */
package app.friends.listeners;

import android.app.Activity;

public class ActivityTransitionHelper2 {

    public final FriendFragmentClickListener2 parent;

    public ActivityTransitionHelper2(FriendFragmentClickListener2 parent) {
        this.parent = parent;
    }

    public void startTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        } else {
            parent.fragment.getActivity().overridePendingTransition(enterAnim, exitAnim);
        }
    }

}
