/*
 * Loads the activity's all-log source with true as its flag on whatever thread runs this, then
 * sends empty message 2 so the UI handler can show the result.
 */
package app.call.listeners;

import ws.cysano.im.ui.call.CallLogActivity;

public class CallLogReloadRunnable implements Runnable {
    public final CallLogActivity activity;

    public CallLogReloadRunnable(CallLogActivity callLogActivity) {
        activity = callLogActivity;
    }

    @Override
    public void run() {
        CallLogActivity.getAllLogSource(activity).load(activity, true);
        CallLogActivity.getUiHandler(activity).sendEmptyMessage(2);
    }
}
