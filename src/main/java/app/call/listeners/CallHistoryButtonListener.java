package app.call.listeners;

import android.view.View;

import ws.cysano.im.ui.call.CallHistoryManagerActivity;

/**
 * Click listener that delegates to CallHistoryManagerActivity.handleActionClick().
 */
public class CallHistoryButtonListener implements View.OnClickListener {

    public final CallHistoryManagerActivity activity;

    public CallHistoryButtonListener(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    /**
     * Ignores which view was clicked; every click opens the number purchase, as in
     * CallHistoryActionListener2.
     */
    @Override
    public void onClick(View v) {
        activity.openTelviVexPurchase();
    }
}
