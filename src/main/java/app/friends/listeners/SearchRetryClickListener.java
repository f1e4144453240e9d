/*
 * Click listener that calls SearchContactFriendActivity.retrySearch for its activity, the same
 * action SearchContactClickListener2 performs.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchRetryClickListener implements View.OnClickListener {

    public final SearchContactFriendActivity activity;

    public SearchRetryClickListener(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SearchContactFriendActivity.retrySearch(activity);
    }
}
