/*
 * Timer task that, when it fires on the Timer's thread, turns unlocking back on for the lockout
 * activity through its static setter.
 */
package app.lock.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.others.LockoutActivity;

public class LockoutShowTask extends TimerTask {

    public final LockoutActivity.LockoutHandler holder;
    public final LockoutActivity activity;

    public LockoutShowTask(LockoutActivity.LockoutHandler holder, LockoutActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void run() {
        LockoutActivity.setUnlockEnabled(activity, true);
    }
}
