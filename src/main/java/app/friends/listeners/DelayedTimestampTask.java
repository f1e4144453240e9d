/*
 * Runnable that waits one minute, then records the current elapsedRealtime under its key in the
 * activity's query start-time map and asks the activity to re-check phone validity.
 */
package app.friends.listeners;

import android.os.SystemClock;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class DelayedTimestampTask implements Runnable {
    public final FriendPhoneCheckTask outer;
    public final Long key;

    public DelayedTimestampTask(FriendPhoneCheckTask outer, Long key) {
        this.outer = outer;
        this.key = key;
    }

    @Override
    public void run() {
        try {
            // Blocks whichever thread runs it for 60 * 1000 = 60,000 ms; an interrupt ends the
            // wait early and the two steps below still run at once.
            Thread.sleep(60 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        FriendActivity.getQueryStartTimes(outer.activity).put(key, SystemClock.elapsedRealtime());
        FriendActivity.invokeCheckPhoneValid(outer.activity);
    }
}
