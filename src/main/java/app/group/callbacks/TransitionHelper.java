/*
 * Applies a pending enter and exit animation pair to the given activity, or to the stored
 * GroupUpdateGuide when the activity passed in is null.
 */
package app.group.callbacks;

import android.app.Activity;

import ws.cysano.im.ui.group.GroupUpdateGuide;

/**
 * Helper for transitions.
 */
public class TransitionHelper {
    public final GroupUpdateGuide guide;

    public TransitionHelper(GroupUpdateGuide guide) {
        this.guide = guide;
    }

    public void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        } else {
            this.guide.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
