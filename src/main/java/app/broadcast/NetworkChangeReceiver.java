/*
 * Forwards the system connectivity-change broadcast to FileUtils.onConnectivityChanged with true,
 * and only logs any other action; NetworkManager registers it with a CONNECTIVITY_ACTION filter.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.util.AppLogger;
import app.util.FileUtils;

// Receiver 用于监听网络状态的改变。
public final class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info("BroadcastReceiver", "Network changed !");

        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            FileUtils.onConnectivityChanged(context, true);
        }
    }
}
