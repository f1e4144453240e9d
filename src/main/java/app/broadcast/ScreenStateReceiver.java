/*
 * Receives screen on and off broadcasts for one Lockouter. The first screen off after an on
 * cancels any earlier Timer, starts a new one and schedules a LockTimerTask, which posts the exit
 * runnable. Screen on cancels that task and clears screenOff. Each screen off also triggers the
 * immediate screen-off lock when background auto-lock is on and no lock is pending.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;

import java.util.Timer;

import app.core.AppState;
import app.settings.SecuritySettings;
import app.util.Logger;

public class ScreenStateReceiver extends Lockouter.RegisteredReceiver {

    public final Lockouter lockouter;

    public ScreenStateReceiver(Lockouter lockouter) {
        // Binds the enclosing Lockouter that the inner RegisteredReceiver class needs.
        lockouter.super();
        this.lockouter = lockouter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.SCREEN_ON")) {
            Logger.info(Lockouter.getTag(), "----------------- android.intent.action.SCREEN_ON------");
            // Acts only when a screen off was recorded, so a repeated SCREEN_ON changes nothing.
            if (Lockouter.getScreenOff(lockouter)) {
                if (Lockouter.getLockTimerTask(lockouter) != null) {
                    // Cancelling the task stops its future runs; its Timer is cancelled on the
                    // next SCREEN_OFF.
                    Lockouter.getLockTimerTask(lockouter).cancel();
                }
                Lockouter.setLockTimerTask(lockouter, null);
                Lockouter.setScreenOff(lockouter, false);
            }
        } else if (action.equals("android.intent.action.SCREEN_OFF")) {
            Logger.info(Lockouter.getTag(), "----------------- android.intent.action.SCREEN_OFF------");
            SecuritySettings extPref = AppState.getInstance().getHelper();
            if (!Lockouter.getScreenOff(lockouter)) {
                if (Lockouter.getLockTimer(lockouter) != null) {
                    Lockouter.getLockTimer(lockouter).cancel();
                }
                Lockouter.setLockTimer(lockouter, new Timer());
                // A TimerTask can be scheduled only once, so clearing it on SCREEN_ON lets a fresh
                // one be created here.
                if (Lockouter.getLockTimerTask(lockouter) == null) {
                    Lockouter.setLockTimerTask(lockouter, new LockTimerTask(ScreenStateReceiver.this));
                }

                // First run after 120000 ms (2 minutes), then repeats every 600000 ms (10 minutes)
                // until cancelled.
                Lockouter.getLockTimer(lockouter).schedule(Lockouter.getLockTimerTask(lockouter), 120000L, 600000L);
                Lockouter.setScreenOff(lockouter, true);
            }
            // Checked on every SCREEN_OFF, even when screenOff was already true.
            if (!Lockouter.lockPending && extPref.autoLockInBackground) {
                Logger.info(Lockouter.getTag(), "Screen is off, enter lock screen");
                Lockouter.triggerScreenOffLock(lockouter);
            }


        }
    }
}
