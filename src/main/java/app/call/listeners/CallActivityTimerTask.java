/*
 * On each Timer run, passes its CallActivity to the static CallActivity.tickTimer; the Timer's
 * schedule alone sets how often that happens.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.CallActivity;

public class CallActivityTimerTask extends TimerTask {
    public final CallActivity activity;

    public CallActivityTimerTask(CallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void run() {
        CallActivity.tickTimer(activity);
    }
}
