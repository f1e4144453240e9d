/*
 * Click listener that finishes the search-friend activity without setting a result.
 */
package app.friend.listeners;

import android.view.View;

import ws.cysano.im.ui.friends.SearchFriendActivity;

public class SearchFriendCloseListener implements View.OnClickListener {

    public final SearchFriendActivity activity;

    public SearchFriendCloseListener(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
