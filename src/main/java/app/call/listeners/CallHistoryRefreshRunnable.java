/*
 * Runnable whose run takes the given call-history fragment out of edit mode. It holds no other
 * state.
 */
package app.call.listeners;

import ws.cysano.im.ui.call.CallHistoryManagerFragment;

public class CallHistoryRefreshRunnable implements Runnable {
    public final CallHistoryManagerFragment fragment;

    public CallHistoryRefreshRunnable(CallHistoryManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CallHistoryManagerFragment.exitEditMode(fragment);
    }
}
