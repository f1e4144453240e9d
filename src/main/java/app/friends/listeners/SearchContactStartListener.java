/*
 * Click handler that gates the contact search on the app state's isBusy flag: when the flag is
 * false the activity shows network-error dialog -4, otherwise
 * SearchContactFriendActivity.startQuery runs.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchContactStartListener implements View.OnClickListener {
    public final SearchContactFriendActivity activity;

    public SearchContactStartListener(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The query starts only when isBusy is true; with it false the click shows the same -4
        // dialog as SearchContactCancelListener.
        if (!(SearchContactFriendActivity.getAppState(activity).isBusy)) {
            activity.showNetErrorDialog(-4, null);
        } else {
            SearchContactFriendActivity.startQuery(activity);
        }
    }
}
