/*
 * Thread that runs AutoAddFriendActivity.addFriendsFromServer for the search activity; callers
 * must use start() rather than run() for the work to leave the calling thread.
 */
package app.friends.listeners;

import ws.cysano.im.ui.friends.AutoAddFriendActivity;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class AutoAddFriendThread3 extends Thread {

    public final SearchContactFriendActivity activity;

    public AutoAddFriendThread3(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AutoAddFriendActivity.addFriendsFromServer(activity);
    }
}
