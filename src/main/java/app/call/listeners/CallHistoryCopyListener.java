package app.call.listeners;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import ws.cysano.im.ui.call.CallHistoryManagerActivity;

/**
 * Click listener for the copy action in the call history manager.
 * Copies the selected record ID to the clipboard.
 */
public class CallHistoryCopyListener implements View.OnClickListener {

    public final CallHistoryManagerActivity activity;

    public CallHistoryCopyListener(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no selected record, nothing is copied.
        if (CallHistoryManagerActivity.getSelectedRecord(activity) != null) {
            ClipboardManager copyManager = (ClipboardManager)
                    activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The record id is copied as decimal text; for example, id 42 becomes "42".
            copyManager.setText("" + CallHistoryManagerActivity.getSelectedRecord(activity).id);
        }
    }
}
