/*
 * Timer task that calls the call activity's tick trigger each time it fires, so a repeating
 * schedule yields one tick per period.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class CallTimeoutTask2 extends TimerTask {
    public final RemoteAnswerCallActivity activity;

    public CallTimeoutTask2(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RemoteAnswerCallActivity.triggerTick(activity);
    }
}
