package app.core;

import android.content.Context;
import android.os.PowerManager;

import msg.cache.MsgCache;
import app.util.ActivityStateUtil;
import app.util.AppInstalledUtil;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.TimeoutManager;
import ws.cysano.im.util.RegisterUtil;

/**
 * Reposts itself every 100 ms, so the counters below count ticks. Each check tests the old value,
 * then increments it.
 */
public final class HeartbeatRunnable implements Runnable {

    @Override
    public void run() {
        if (AppInstalledUtil.isVaultPackage(ConnectionMonitor.getContext())) {
            // Counts only once something else has made it nonzero. Past 3001 ticks, about 300 s,
            // the connection is switched off and reset.
            if (AppState.unreadTotal != 0) {
                AppState.unreadTotal++;
                if (AppState.unreadTotal > 3001) {
                    Logger.info("HeartbeatRunnable", "KexinData.disconnectCounter:"
                            + AppState.unreadTotal);
                    FileUtils.setConnectionEnabled(false);
                    FileUtils.resetConnection();
                }
            }
        }
        // Fires when the counter was 61, i.e. every 62 ticks, about 6.2 s.
        if (AppState.retryCount++ >= 61) {
            MsgCache.resendPending();
            AppState.retryCount = 0;
        }
        // Fires every 12 ticks, about 1.2 s.
        if (AppState.lastError++ >= 11) {
            TimeoutManager.handleTimeout();
            AppState.lastError = 0;
        }

        // Every 24 ticks, about 2.4 s, refreshes foreground state and decides whether to keep the
        // connection.
        if (AppState.level++ >= 23) {
            boolean foreground = ActivityStateUtil.isAppForeground(ConnectionMonitor.getContext());
            PowerManager pm = (PowerManager) ConnectionMonitor.getContext().getSystemService(
                    Context.POWER_SERVICE);
            if (!foreground) {
                AppState.isLocked = true;
            } else {
                if (AppState.isLocked) {
                    AppState.isLocked = false;
                }
            }

            ConnectionMonitor.setAppActive(foreground);

            if (!AppState.getInstance().getAccount().isInLockState(ConnectionMonitor.getContext())) {
                if (AppInstalledUtil.isVaultPackage(ConnectionMonitor.getContext())) {
                    ConnectionMonitor.updateConnection(pm.isScreenOn()
                            && foreground
                            && RegisterUtil.hasUserId());
                } else {
                    ConnectionMonitor.updateConnection(pm.isScreenOn()
                            && foreground);
                }
            }
            AppState.level = 0;
        }
        Jucore.getInstance().getClientInstance().Heartbeat(true);
        ConnectionMonitor.getHandler().postDelayed(this, 100);
    }
}
