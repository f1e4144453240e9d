/*
 * Waits 60 seconds on its own thread, then stamps the given id with the current elapsed-realtime
 * in the fragment's contact record map and reruns the trade status check.
 */
package app.friends.listeners;

import android.os.SystemClock;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class DelayedTimeoutRunnable implements Runnable {
    public final PollOrderRunnable owner;
    public final Long userId;

    public DelayedTimeoutRunnable(PollOrderRunnable owner, Long userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(60000);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the timestamp and the recheck still happen.
            e.printStackTrace();
        }
        FriendFragment.getContactRecordMap(owner.fragment).put(userId, SystemClock.elapsedRealtime());
        FriendFragment.callCheckTradeStatus(owner.fragment);
    }
}
