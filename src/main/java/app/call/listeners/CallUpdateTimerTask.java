/*
 * Timer task whose run calls popViewController() on the held CallActivity. It runs on the Timer's
 * thread, not the UI thread.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.CallActivity;

/**
 * Pops the view controller from a timer thread.
 */
public class CallUpdateTimerTask extends TimerTask {
    public final CallActivity callActivity;

    public CallUpdateTimerTask(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void run() {
        callActivity.popViewController();
    }
}
