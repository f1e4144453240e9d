package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.CallActivity;

/**
 * Calls onRoundTripFailed() on the CallActivity from a timer thread.
 */
public class CallRefreshTask extends TimerTask {
    public final CallActivity callActivity;

    public CallRefreshTask(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    /**
     * Runs on the Timer thread; onRoundTripFailed() is called there directly, not posted to the UI
     * thread.
     */
    @Override
    public void run() {
        callActivity.onRoundTripFailed();
    }
}
