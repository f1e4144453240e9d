/*
 * Click listener that clears the call history records for the mode it was built with.
 */
package app.call.listeners;

import android.view.View;

import app.util.Logger;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;

public class ClearHistoryClickListener implements View.OnClickListener {
    public final CallHistoryManagerFragment fragment;
    public final int mode;
    public ClearHistoryClickListener(CallHistoryManagerFragment fragment, int mode) { this.fragment = fragment; this.mode = mode; }
    /**
     * Logs the mode and shows the loading dialog before clearRecords starts, so the dialog is
     * already up when clearing begins.
     */
    @Override public void onClick(View v) { Logger.info("CallHistoryManagerFragment", " clear history : mode = " + mode); CallHistoryManagerFragment.showLoadingDialog(fragment); CallHistoryManagerFragment.clearRecords(fragment, mode); }
}
