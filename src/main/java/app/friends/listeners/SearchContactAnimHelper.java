/*
 * Applies a pending activity transition: the enter and exit animation ids go to the given activity
 * when it is non-null, and otherwise to the SearchContactFriendActivity the helper was built with.
 */
package app.friends.listeners;

import android.app.Activity;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchContactAnimHelper {


    public final SearchContactFriendActivity activity;

    public SearchContactAnimHelper(SearchContactFriendActivity activity) {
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
