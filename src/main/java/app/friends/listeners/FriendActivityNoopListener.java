/*
 * Click listener whose onClick does nothing; it holds a FriendActivity reference that onClick does
 * not use.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class FriendActivityNoopListener implements View.OnClickListener {

    public final FriendActivity activity;

    public FriendActivityNoopListener(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
