/*
 * Opens the contact search screen when the search header is tapped. It launches from the fragment
 * reached through the header holder's outerFragment and records the intent in that fragment's
 * pending-intent slot.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.newfriends.FriendFragment;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

/**
 * Opens the search activity used to find new contacts.
 */
public class OpenSearchContactListener implements View.OnClickListener {
    public final FriendFragment.SearchHeaderHolder parent;
    public final FriendFragment fragment;

    public OpenSearchContactListener(FriendFragment.SearchHeaderHolder parent, FriendFragment fragment) {
        this.parent = parent;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The launching fragment is taken from the holder when the click happens.
        FriendFragment outer = parent.outerFragment;
        FriendFragment.setPendingIntent(outer, new Intent(outer.getActivity(), SearchContactFriendActivity.class));
        outer.startActivity(FriendFragment.getPendingIntent(outer));
    }
}
