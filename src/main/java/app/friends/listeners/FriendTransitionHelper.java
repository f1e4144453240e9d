/*
 * Records an enter and exit animation pair through PositionHolder.setPosition rather than calling
 * overridePendingTransition on an activity.
 */
package app.friends.listeners;

import android.app.Activity;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class FriendTransitionHelper {

    public final FriendActivity activity;

    public FriendTransitionHelper(FriendActivity activity) {
        this.activity = activity;
    }

    /**
     * The pair is passed on unchanged whether the activity argument is null or not.
     */
    public void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            PositionHolder.setPosition(enterAnim, exitAnim);
        } else {
            PositionHolder.setPosition(enterAnim, exitAnim);
        }
    }
}
