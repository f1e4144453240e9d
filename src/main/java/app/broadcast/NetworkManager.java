/*
 * Tracks the device's network type and reconnects or disconnects the messaging client when it
 * changes. onNetworkChanged is the entry point. The first report only seeds lastNetworkType. While
 * AppState.isPaused is false, a change is only passed to the client and recorded. While paused,
 * getSwitchDelay picks a delay, and the change is then posted as NetworkChangeTask, applied at
 * once, or reduced to an availability update. applyNetworkType performs the switch through
 * switchConnection or disconnect. All state is static and shared, and setContext must run before
 * the receiver is registered or any broadcast is sent.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;

import app.core.AppState;
import app.upload.MessageDispatcher;
import app.util.AppLogger;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;

/*
* 负责网络切换
 */
public class NetworkManager {
    /**
     * Set on register and cleared on unregister, so unregisterNetworkReceiver does nothing when
     * nothing is registered instead of calling unregisterReceiver a second time.
     */
    public static boolean receiverRegistered = false;
    public static Context context;
    public static BroadcastReceiver networkReceiver = new NetworkChangeReceiver();

    // Network types: 1 wifi, 16 cellar, 0 noreach, -1 not known yet
    public static int lastNetworkType = -1;
    /**
     * Holds the type waiting to be applied. applyNetworkType compares it with lastNetworkType, and
     * onNetworkChanged overwrites it on each report.
     */
    public static int newNetworkType = -1;
    public static boolean switchPending;


    /**
     * Set only by getSwitchDelay and only logged. It keeps its previous value when lastNetworkType
     * is -1.
     */
    public static NetworkChangeType changeType = NetworkChangeType.none;
    // Wifi, cellar, noreach
    public enum NetworkChangeType {
        wifi_to_cellar,
        cellar_to_wifi,
        wifi_to_noreach,
        cellar_to_noreach,
        noreach_to_wifi,
        noreach_to_cellar,
        no_change,
        none,
    }

    /*
    * Define How much time we start to switch network for each type transition.
     */
    public static int wifiToCellarDelay = 2000;
    public static int cellarToWifiDelay = 5000;
    public static int toNoreachDelay = 10000;
    /**
     * Stays below the 100 threshold in onNetworkChanged and is matched there by equality, so
     * recovery from noreach is applied at once instead of posted. Raising it above 100 would make
     * it posted.
     */
    public static int noreachQuickDelay = 10;

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that first loads
     * this class. That thread must have a Looper, or class initialization throws.
     */
    public static final Handler handler = new Handler();
    public static Runnable delayedSwitchTask = new NetworkChangeTask();
    /**
     * True while a posted switch is waiting. During that time onNetworkChanged only updates
     * newNetworkType, so the single pending task applies the latest type.
     */
    public static boolean switchScheduled = false;
    public static boolean setSwitchScheduled(boolean value) {
        switchScheduled = value;
        return value;
    }

    /**
     * Reconnects the same way switchConnection does, but leaves isBusy as it is, writes no
     * Crashlytics log, and never reads or changes the network types.
     */
    public static void reconnectForPermission(){
        AppLogger.debug("PermissionNetWorkManager","SwitchConnection");
        AppState appState = AppState.getInstance();
        appState.state = 0;
        MessageDispatcher.resume();
        IClientInstance instance = Jucore.getInstance().getClientInstance();
        instance.Disconnect();
        appState.state = 3;
        PingRespond pingResponder = instance.Ping(10000);
        // Only codes 0, -1 and -2 are handled. Any other code leaves state at 3 and makes no
        // connect attempt.
        switch (pingResponder.errorCode) {
            case 0:
                appState.state = 1;
                instance.Connect(pingResponder.bestServerPing, pingResponder.nPort);
                break;
            case -1:
            case -2:
                appState.state = 0;
                break;
        }
        // actionConnectState is sent whatever the ping returned, so a receiver cannot tell success
        // from the action alone.
        BroadcastActions.sendBroadcast(BroadcastActions.actionConnectState, context);
    }


    /*
    * Applies the pending network type.
     */
    public static void applyNetworkChange() {
        applyNetworkType();
    }


    /*
    * doDisconnect, make disconnect.
     */
    public static void disconnect() {
        // Drops the connection without pinging or reconnecting, then announces actionConnectState
        // just as switchConnection does.
        AppLogger.debug("NetWorkManager", "doDisconnect");
        AppState appState = AppState.getInstance();
        appState.state = 0;
        appState.isBusy = false;
        MessageDispatcher.resume();

        Crashlytics.log("NetWorkManager doDisconnect()  Disconnect");
        IClientInstance instance = Jucore.getInstance().getClientInstance();
        instance.Disconnect();
        BroadcastActions.sendBroadcast(BroadcastActions.actionConnectState, context);

    }

    /*
    * doNetworkChange, switch the client network according to system connection type.
     */
    public static void applyNetworkType() {
        // The string only feeds the debug log, and types other than 1, 16 and 0 log as null.
        String newNetworkTypeString = null;
        if (newNetworkType == 1) {
            newNetworkTypeString = "wifi";
        } else if (newNetworkType == 16) {
            newNetworkTypeString = "cellar";
        } else if (newNetworkType == 0) {
            newNetworkTypeString = "noreach";
        }
        // Does nothing when the pending type equals the recorded one. For example, wifi to cellar
        // and back to wifi before the posted task runs leaves newNetworkType 1 and lastNetworkType
        // 1, so nothing reconnects.
        if (lastNetworkType == newNetworkType) {
            return;
        }
        AppLogger.debug("SetNetworkType", "newNetworkType is : " + newNetworkTypeString);
        AppLogger.info("doNetworkChange", "changeType " + changeType);
        // The client is told about the change before the connection is dropped. Any non-zero type
        // reconnects, and 0 disconnects.
        if (newNetworkType != 0) {
            notifyNetworkChange(lastNetworkType, newNetworkType);
            switchConnection();
        } else {
            notifyNetworkChange(lastNetworkType, newNetworkType);
            disconnect();
        }
        lastNetworkType = newNetworkType;
        setNetworkAvailable(lastNetworkType);
    }

    /*
    * Register the network receiver to listen if network status changed.
     */
    public static void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiverRegistered = true;
        context.registerReceiver(networkReceiver, intentFilter);
    }

    /*
    * Unregister the network receiver to not listen if network status changed.
     */

    public static void unregisterNetworkReceiver() {
        if (networkReceiver != null && receiverRegistered) {
            context.unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    public static void setContext(Context activityContext) {
        context = activityContext;
    }

    /*
    * Marks the network as available unless the type is noreach.
     */
    public static void setNetworkAvailable(int networkType) {
        AppState appState = AppState.getInstance();
        if (null == appState) {
            return;
        }
        // isSyncDone follows availability: it is true for any type except 0 and false for 0.
        if (networkType != 0) {
            appState.isSyncDone = true;
        } else {
            appState.isSyncDone = false;
        }
        // The gift screens read whether the network is there as networkConnected, the message
        // friend chooser as networkAvailable.
        appState.networkConnected = appState.networkAvailable = networkType != 0;
    }

    /*
    * switch connection according to new status
     */
    public static void switchConnection() {
        // Disconnects, then pings and connects to the server and port the ping reports. state goes
        // to 0, then 3, then 1 on code 0, or back to 0 on -1 or -2.
        AppLogger.debug("NetWorkManager", "SwitchConnection");
        AppState appState = AppState.getInstance();
        appState.state = 0;
        appState.isBusy = false;
        MessageDispatcher.resume();

        Crashlytics.log("NetWorkManager SwitchConnection()  Disconnect");
        IClientInstance instance = Jucore.getInstance().getClientInstance();
        instance.Disconnect();
        appState.state = 3;
        PingRespond pingResponder = instance.Ping(10000);
        switch (pingResponder.errorCode) {
            case 0:
                appState.state = 1;
                instance.Connect(pingResponder.bestServerPing, pingResponder.nPort);
                break;
            case -1:
            case -2:
                appState.state = 0;
                break;
        }
        BroadcastActions.sendBroadcast(BroadcastActions.actionConnectState, context);
    }

    // Sets changeType and returns the delay before switching, 0 when there is nothing to switch.
    public static long getSwitchDelay(int newType) {
        // Only moves between 1, 16 and 0 get a delay. For example, last 1 and new 16 give
        // wifi_to_cellar and 2000. The same type, or any other value, gives no_change and 0. A
        // lastNetworkType outside 1, 16 and 0 returns 0 and leaves changeType as it was.
        if (lastNetworkType == 1) {
            if (newType == 16) {
                changeType = NetworkChangeType.wifi_to_cellar;
                return wifiToCellarDelay;
            } else if (newType == 0) {
                changeType = NetworkChangeType.wifi_to_noreach;
                return toNoreachDelay;
            } else {
                changeType = NetworkChangeType.no_change;
                return 0;
            }
        } else if (lastNetworkType == 16) {
            if (newType == 1) {
                changeType = NetworkChangeType.cellar_to_wifi;
                return cellarToWifiDelay;
            } else if (newType == 0) {
                changeType = NetworkChangeType.cellar_to_noreach;
                return toNoreachDelay;
            } else {
                changeType = NetworkChangeType.no_change;
                return 0;
            }
        } else if (lastNetworkType == 0) {
            if (newType == 16) {
                changeType = NetworkChangeType.noreach_to_cellar;
                return noreachQuickDelay;
            } else if (newType == 1) {
                changeType = NetworkChangeType.noreach_to_wifi;
                return noreachQuickDelay;
            } else {
                changeType = NetworkChangeType.no_change;
                return 0;
            }
        } else {
            return 0;
        }
    }

    /*
    * Takes a new network type and applies it now or after a delay.
     */
    public static void onNetworkChanged (int newType) {
        // The first report only seeds the recorded type and the availability flags; nothing is
        // sent to the client.
        if (lastNetworkType == -1) {
            lastNetworkType = newType;
            setNetworkAvailable(newType);
            return;
        }

        // While not paused, the change is passed to the client and recorded at once, without
        // disconnecting or reconnecting.
        if (AppState.isPaused == false) {
            newNetworkType = newType;
            notifyNetworkChange(lastNetworkType, newNetworkType);
            lastNetworkType = newNetworkType;
            setNetworkAvailable(newType);
            return;
        } else {
            if (switchScheduled) {
                newNetworkType = newType;
                return;
            } else {
                long switchDelay = getSwitchDelay(newType);
                newNetworkType = newType;
                // Delays above 100 (by default 2000, 5000 or 10000 ms) are posted. switchScheduled
                // blocks a second post until NetworkChangeTask clears it.
                if (switchDelay > 100) {
                    switchPending = true;
                    switchScheduled = true;
                    handler.postDelayed(delayedSwitchTask, switchDelay);
                } else if (switchDelay == noreachQuickDelay) {
                    AppLogger.info("doNetworkChange", "call directly");
                    applyNetworkType();
                } else {
                    // A delay of 0 leaves lastNetworkType unchanged and only refreshes the
                    // availability flags.
                    setNetworkAvailable(newType);
                }
            }
        }

    }

    /**
     * Skipped when there is no client instance. applyNetworkType calls it before switching, while
     * onNetworkChanged calls it in place of switching.
     */
    public static void notifyNetworkChange(int oldNetworkType, int newNetworkType){
        AppLogger.debug("NetWorkManager", "SetNetworkType, old:" + oldNetworkType + ", new:" + newNetworkType);
        if (Jucore.getInstance().getClientInstance()!= null) {
            Jucore.getInstance().getClientInstance().SetNetworkChange(oldNetworkType, newNetworkType);
        }
    }
}
