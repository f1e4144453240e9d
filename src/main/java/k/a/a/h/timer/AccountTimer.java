/*
 * Singleton 60-second countdown. start schedules an AccountTimerTask on a new java.util.Timer that
 * ticks once a second, and each tick posts the seconds left to a static Handler. At zero the task
 * calls stop, which cancels the timer and posts a final message. The handler, running flag and
 * instance are static and shared by every AccountTimer.
 */
package k.a.a.h.timer;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class AccountTimer {
    public Timer timer = null;
    public static Handler handler = null;
    public static AccountTimer instance = null;

    public static boolean running = false;

    public TimerTask timerTask;
    public int remainingSeconds;

    public static int getRemainingSeconds(AccountTimer timer) {
        return timer.remainingSeconds;
    }

    public static int decrementRemaining(AccountTimer timer) {
        // Post-decrement, so it returns the value from before the subtraction.
        return timer.remainingSeconds--;
    }

    public int getRemaining() {
        if (timer != null)
            return remainingSeconds;
        else
            return 0;
    }

    public void start() {
        remainingSeconds = 60;
        timer = new Timer("accountTimer");
        running = true;
        timerTask = new AccountTimerTask(this);
        // The first tick runs at once, so the handler sees 59, 58, down to 1, each with what 60;
        // the tick that reaches 0 calls stop, which sends what 50.
        timer.schedule(timerTask, 0, 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
        remainingSeconds = 0;
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 50;
            handler.sendMessage(msg);
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    public static synchronized AccountTimer getInstance() {
        if (null == instance)
            instance = new AccountTimer();
        return instance;
    }

    public void setHandler(Handler handler) {
        // Writes the static field through an instance, so the handler applies to every
        // AccountTimer.
        this.handler = handler;
    }
}
