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
        // Copies the user's own number. With no profile, nothing is copied.
        if (activity.myIdentity != null) {
            ClipboardManager copyManager = (ClipboardManager)
                    activity.getSystemService(Context.CLIPBOARD_SERVICE);
            copyManager.setText("" + activity.myIdentity.number);
        }
    }
}
