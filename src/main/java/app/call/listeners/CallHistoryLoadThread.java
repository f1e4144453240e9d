/*
 * Background thread that reloads the fragment's call records and then runs its empty-history
 * handling.
 */
package app.call.listeners;

import app.util.Logger;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;

public class CallHistoryLoadThread extends Thread {
    public final CallHistoryManagerFragment fragment;

    public CallHistoryLoadThread(CallHistoryManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            CallHistoryManagerFragment.reloadRecords(fragment);
            // Empty handling comes after the reload so it sees the fresh records. An exception
            // from either step is logged and printed, and the thread ends without rethrowing.
            CallHistoryManagerFragment.handleEmptyHistory(fragment);
        } catch (Exception e) {
            Logger.error("CallHistoryManagerFragment", e.toString());
            e.printStackTrace();
        }
    }
}
