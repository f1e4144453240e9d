/*
 * Waits two seconds on its own thread and then asks the given CallActivity to create its session;
 * an interrupt during the wait skips the session creation.
 */
package app.call.listeners;

import ws.cysano.im.ui.call.CallActivity;

public class CallActivityDelayThread extends Thread {
    public final CallActivity activity;

    public CallActivityDelayThread(CallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void run() {
        try {
            sleep(2000L);
            activity.createSession();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }
}
