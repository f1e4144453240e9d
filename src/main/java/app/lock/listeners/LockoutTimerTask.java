/*
 * Shows the soft keyboard for the lockout password field; LockoutShakeListener schedules it
 * shortly after a shake, so it runs on a timer thread.
 */
package app.lock.listeners;

import java.util.TimerTask;

import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.others.LockoutActivity;

public class LockoutTimerTask extends TimerTask {
    public final LockoutShakeListener owner;

    public LockoutTimerTask(LockoutShakeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SoftKeyboardUtil.showSoftKeyboard(LockoutActivity.getPasswordEditText(owner.activity), owner.activity);
    }
}
