/*
 * Behaves like SearchContactAnimHelper: overrideTransition passes the enter and exit animation ids
 * to otherActivity when it is non-null, and otherwise to the owning SearchContactFriendActivity.
 */
package app.friends.listeners;

import android.app.Activity;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchContactTransitionHelper {

    public final SearchContactFriendActivity activity;

    public SearchContactTransitionHelper(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    public void overrideTransition(Activity otherActivity, int openEnterAnim, int otherExitAnim) {
        if (otherActivity != null) {
            otherActivity.overridePendingTransition(openEnterAnim, otherExitAnim);
        } else {
            this.activity.overridePendingTransition(openEnterAnim, otherExitAnim);
        }
    }
}
