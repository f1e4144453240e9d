/*
 * Timer task whose every run, on the timer's thread, has its CallTimer post a fresh elapsed-time
 * update.
 */
package chat.view;

import java.util.TimerTask;

public class HeartbeatTask extends TimerTask {
    public final CallTimer owner;

    public HeartbeatTask(CallTimer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CallTimer.tick(this.owner);
    }
}
