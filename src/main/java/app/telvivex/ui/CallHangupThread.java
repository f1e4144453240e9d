/*
 * Background thread that hangs up the call state object held by the call screen; any exception
 * from the hangup is printed and swallowed, so the thread simply ends.
 */
package app.telvivex.ui;

import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

public class CallHangupThread extends Thread {
    public final PrivateReceiveCallActivity activity;

    public CallHangupThread(PrivateReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            PrivateReceiveCallActivity.getCallState(activity).hangup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
