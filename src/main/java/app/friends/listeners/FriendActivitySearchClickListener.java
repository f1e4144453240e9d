/*
 * Opens the contact search screen from the friends screen's search header. The intent is stored on
 * the activity as its current intent and then started from that stored value.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class FriendActivitySearchClickListener implements View.OnClickListener {

    public final FriendActivity.SearchHeader parent;
    public final FriendActivity activity;

    public FriendActivitySearchClickListener(FriendActivity.SearchHeader parent, FriendActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FriendActivity.setCurrentIntent(activity, new Intent(activity,
                SearchContactFriendActivity.class));
        activity.startActivity(FriendActivity.getCurrentIntent(activity));
    }

}
