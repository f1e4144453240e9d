/*
 * Click listener that asks SearchContactFriendActivity to retry its search via retrySearch;
 * SearchRetryClickListener does the same.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchContactClickListener2 implements View.OnClickListener {

    public final SearchContactFriendActivity activity;

    public SearchContactClickListener2(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SearchContactFriendActivity.retrySearch(activity);
    }
}
