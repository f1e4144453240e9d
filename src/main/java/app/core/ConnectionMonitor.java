package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.crashlytics.android.Crashlytics;

import java.util.Timer;
import java.util.TimerTask;

import app.broadcast.NetworkManager;
import app.util.AppInstalledUtil;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.ui.view.BaseActivity;

public class ConnectionMonitor {

    public static TimerTask expireTask = null;
    public static Handler uiHandler = null;
    public static AppState appState = null;
    public static Context appContext = null;
    public static Timer timer = new Timer();
    public static boolean inBackground = false;
    public static PowerManager.WakeLock wakeLock = null;
    public static Runnable heartbeatRunnable = new HeartbeatRunnable();
    public static int lastStatus = -1;
    public static int offlineCounter = 0;

    static {
        // Handler and context are read once, when the class loads, so both must already be set
        // before this class is first used.
        uiHandler = BaseActivity.lockHandler;
        appState = AppState.getInstance();
        appContext = AppState.getInstance().getContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static void updateConnection(boolean active) {
        checkConnection(active);
    }

    /**
     * inBackground makes each transition happen once. Repeated calls with the same value do
     * nothing.
     */
    public static void handleAppState(boolean active) {
        if (!active) {
            if (!inBackground) {
                // schedule a periodic task while the app is in background
                if (expireTask == null) {
                    // A cancelled TimerTask cannot be scheduled again, so a new one is created
                    // whenever expireTask has been cleared.
                    expireTask = new HeartbeatTask();
                }

                // First run after 180000 ms (3 min), then every 60000 ms.
                timer.schedule(expireTask, 180000, 60000);
                inBackground = true;
                Jucore.getInstance().getClientInstance().AppDidEnterBackground();

                FileUtils.onEnterBackground(appContext);
                appState.isForced = false;

                Logger.info("appStatus", "go to background!");
            }
        } else {
            if (inBackground) {
                if (expireTask != null)
                    expireTask.cancel();
                // Cleared so the next move to background builds a fresh task.
                expireTask = null;

                inBackground = false;

                Jucore.getInstance().getClientInstance().AppDidBecomeActive();
                appState.isForced = true;
                Logger.info("appStatus", "go to foreground!");
            }
        }
    }

    public static void scheduleHeartbeat() {
        uiHandler.postDelayed(heartbeatRunnable, 100);
    }

    public static void setAppActive(boolean active) {
        handleAppState(active);
    }

    public static Handler getHandler() {
        return uiHandler;
    }

    public static void checkConnection(boolean active) {
        // In the vault package, nothing reconnects while isShown is false; disconnect runs
        // instead.
        if (AppInstalledUtil.isVaultPackage(appContext) && appState.isShown == false) {
            disconnect();
            return;
        }
        if (active) {
            if (appState.isReady && !NetworkManager.switchPending && !appState.isBusy) {
                // State 0 triggers a reconnect: disconnect, mark 3, ping, then set 1 and connect
                // on success, or go back to 0 on -1 or -2. Any other ping error leaves state 3 for
                // the stall counter below.
                if (appState.state == 0) {
                    // make sure first that we're connected to a network
                    if (FileUtils.isNetworkAvailable(AppState.getInstance().getContext())) {
                        Logger.info("check connection periodicly", "try to reconnect");
                        Crashlytics.log("HeartbeatRunnable reconnectWhenForegroudAndScreenOn Disconnect");

                        IClientInstance client = Jucore.getInstance().getClientInstance();
                        client.Disconnect();
                        appState.state = 3;
                        PingRespond ping = client.Ping(10000);
                        if (ping.errorCode == 0) {
                            appState.state = 1;
                            client.Connect(ping.bestServerPing, ping.nPort);
                        } else if (ping.errorCode == -1 || ping.errorCode == -2) {
                            appState.state = 0;
                        }
                    } else {
                        Logger.info("check connection periodicly", "network disconnectted!");
                    }
                } else {
                    // count checks that stay in the same status; reset the status after too many
                    if (lastStatus == appState.state) {
                        if (lastStatus != 4) {
                            offlineCounter++;
                            // When called from HeartbeatRunnable, about every 2.4 s, nine more
                            // checks with the same state (roughly 22 s) force state 0 so the next
                            // check reconnects. State 4 is never counted.
                            if (offlineCounter > 8) {
                                Logger.info("need reconnect!", "offLineCounter reach the max value! status = "
                                                + lastStatus);
                                lastStatus = -1;
                                offlineCounter = 0;
                                appState.state = 0;
                            }
                        }
                    } else {
                        lastStatus = appState.state;
                        offlineCounter = 0;
                    }
                }
            }
        }
    }

    public static void disconnect() {
        if (!AppInstalledUtil.isVaultPackage(appContext)) {
            return;
        }
        // Acts only in the vault package and only while isBusy. Afterwards state is 0 and isBusy
        // is false.
        if (appState.isBusy) {
            Crashlytics.log("HeartbeatRunnable disconnect Disconnect");
            Jucore.getInstance().getClientInstance().Disconnect();
            appState.state = 0;
            appState.isBusy = false;
        }
    }

}
