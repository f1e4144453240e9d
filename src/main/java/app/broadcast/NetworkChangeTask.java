package app.broadcast;

import app.util.AppLogger;

// Posted with a delay to apply the pending network change.
public final class NetworkChangeTask implements Runnable {
    @Override
    public void run() {
        // Cleared before applying, so a later change schedules a fresh run instead of only
        // updating newNetworkType.
        NetworkManager.setSwitchScheduled(false);
        AppLogger.info("doNetworkChange", "call from runnable");
        NetworkManager.applyNetworkChange();
        NetworkManager.switchPending = false;
    }
}
