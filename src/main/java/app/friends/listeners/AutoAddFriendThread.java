/*
 * Background thread that runs the server-driven friend auto-add for the fragment's activity, away
 * from the thread that starts it.
 */
package app.friends.listeners;

import ws.cysano.im.ui.friends.AutoAddFriendActivity;
import ws.cysano.im.ui.newfriends.FriendFragment;

public class AutoAddFriendThread extends Thread {
    public final FriendFragment fragment;

    public AutoAddFriendThread(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AutoAddFriendActivity.addFriendsFromServer(fragment.getActivity());
    }
}
