/*
 * Runnable that, when run, asks the add-friend activity to send its device ID message for step
 * two.
 */
package app.friend.listeners;

import ws.cysano.im.ui.friends.AddFriendActivity;

public class AddFriendStepTwoTask implements Runnable {

    public final AddFriendActivity activity;

    public AddFriendStepTwoTask(AddFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sendDeviceIdMessage(2);
    }
}
