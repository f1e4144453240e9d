package app.call.listeners;

import app.util.Logger;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;

/**
 * Runs off the UI thread to update the footer and load records.
 */
public class CallHistoryLoadThread2 extends Thread {

    public final CallHistoryManagerActivity activity;

    public CallHistoryLoadThread2(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Any exception is logged and swallowed. The thread then ends, leaving the footer or
        // records as far as they got.
        try {
            // The records reload before the empty-history step.
            activity.reloadData();
            activity.cleanUp();
        } catch (Exception e) {
            Logger.error("CallHistoryManagerActivity", e.toString());
            e.printStackTrace();
        }
    }
}
