/*
 * Applies an enter and exit animation pair to the given activity, or to the search activity it
 * holds when the argument is null.
 */
package app.friends.listeners;

import android.app.Activity;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchTransitionHelper {

    public final SearchContactFriendActivity activity;

    public SearchTransitionHelper(SearchContactFriendActivity activity) {
        this.activity = activity;
    }


    public void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        } else {
            // The parameter shadows the field, so this.activity is needed to reach the held
            // activity.
            this.activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
