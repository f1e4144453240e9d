/*
 * Click handler bound to one clear mode when it is constructed. Each click logs the mode, shows
 * the loading dialog and then calls clearRecords(mode), so the dialog is already up before
 * clearing starts.
 */
package app.call.listeners;

import android.view.View;

import app.util.Logger;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;

public class CallHistoryClearListener implements View.OnClickListener {
    public final CallHistoryManagerActivity activity;
    public final int mode;

    public CallHistoryClearListener(CallHistoryManagerActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        Logger.info("CallHistoryManagerActivity", " clear history : mode = " + mode);
        activity.showLoadingDialog();
        activity.clearRecords(mode);
    }
}
