/*
 * Click listener that ignores which view was clicked and always calls openTelviVexPurchase() on
 * the activity it holds.
 */
package app.call.listeners;

import android.view.View;

import ws.cysano.im.ui.call.CallHistoryManagerActivity;

public class CallHistoryActionListener2 implements View.OnClickListener {

    public final CallHistoryManagerActivity activity;

    public CallHistoryActionListener2(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openTelviVexPurchase();
    }
}
