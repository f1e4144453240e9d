/*
 * Sets the enter and exit animations for the next activity transition, on the given activity or,
 * when it is null, on the group detail activity held at construction.
 */
package app.group.callbacks;

import android.app.Activity;

import ws.cysano.im.ui.group.GroupDetailActivity;

public class GroupDetailTransition {
    public final GroupDetailActivity activity;

    public GroupDetailTransition(GroupDetailActivity activity) {
        this.activity = activity;
    }

    public void overrideTransition(Activity context, int enterAnim, int exitAnim) {
        if (context != null) {
            context.overridePendingTransition(enterAnim, exitAnim);
        } else {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
