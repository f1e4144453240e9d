/*
 * Timer task that, on each run, posts its Lockouter's lockout runnable to the UI handler;
 * ScreenStateReceiver schedules it when the screen turns off.
 */
package app.broadcast;

import java.util.TimerTask;

public class LockTimerTask extends TimerTask {

    public final ScreenStateReceiver receiver;

    public LockTimerTask(ScreenStateReceiver screenStateReceiver) {
        receiver = screenStateReceiver;
    }

    @Override
    public void run() {
           Lockouter.postLock(receiver.lockouter);
    }
}
