/*
 * Click listener whose onClick does nothing, so a click on the view it is attached to has no
 * effect.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class EmptyClickListener implements View.OnClickListener {

    public final SearchContactFriendActivity activity;

    public EmptyClickListener(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
