/*
 * Runnable that only sends empty message 1 to the activity's UI handler; the actual refresh then
 * happens on that handler's thread.
 */
package app.call.listeners;

import ws.cysano.im.ui.call.CallLogActivity;

public class CallLogRefreshRunnable implements Runnable {
    public final CallLogActivity activity;

    public CallLogRefreshRunnable(CallLogActivity callLogActivity) {
        activity = callLogActivity;
    }

    @Override
    public void run() {
        CallLogActivity.getUiHandler(activity).sendEmptyMessage(1);
    }
}
