/*
 * Runs AutoAddFriendActivity.addFriendsFromServer for one FriendActivity on its own thread once
 * start() is invoked, which keeps that call off the caller's thread.
 */
package app.friends.listeners;

import ws.cysano.im.ui.friends.AutoAddFriendActivity;
import ws.cysano.im.ui.newfriends.FriendActivity;

public class AutoAddFriendThread2 extends Thread {
    public final FriendActivity activity;

    public AutoAddFriendThread2(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AutoAddFriendActivity.addFriendsFromServer(activity);
    }
}
