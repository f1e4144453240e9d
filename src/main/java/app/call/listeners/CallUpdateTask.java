package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.CallActivity;

/**
 * Calls endCallAndClose() on the CallActivity from a timer thread.
 */
public class CallUpdateTask extends TimerTask {
    public final CallActivity callActivity;

    public CallUpdateTask(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    /**
     * Runs on the Timer thread; autoEndCall() is called there directly.
     */
    @Override
    public void run() {
        callActivity.autoEndCall();
    }
}
