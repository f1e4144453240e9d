/*
 * Click handler that only picks which network-error dialog the search activity shows, based on the
 * app state's isBusy flag; it never starts a query itself.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchContactCancelListener implements View.OnClickListener {

    public final SearchContactFriendActivity activity;

    public SearchContactCancelListener(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // isBusy false shows dialog code -4 and isBusy true shows -11, each with a null second
        // argument.
        if (!SearchContactFriendActivity.getAppState(activity).isBusy) {
            activity.showNetErrorDialog(-4, null);
        } else {
            activity.showNetErrorDialog(-11, null);
        }
    }
}
