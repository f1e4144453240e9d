/*
 * Runnable that, when run, asks the add-friend activity to send its device ID message for step
 * one.
 */
package app.friend.listeners;

import ws.cysano.im.ui.friends.AddFriendActivity;

public class AddFriendStepOneTask implements Runnable {

    public final AddFriendActivity activity;

    public AddFriendStepOneTask(AddFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sendDeviceIdMessage(1);
    }
}
