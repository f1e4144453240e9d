/*
 * Sets up one shared DTEventManager.Builder and sends events through DTEvent. init builds and
 * starts the builder once, filling in the user id and the device id if they are already known. If
 * either id is missing at that point, its pending flag is set instead. Every later event call
 * first runs resetPendingIds, so ids that appear after startup are applied before the event goes
 * out. Until init has run, all events are dropped.
 */
package app.analytics;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.dt.client.android.analytics.DTEvent;
import com.dt.client.android.analytics.DTEventManager;

import java.util.Map;

import app.core.AppState;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.PhoneCallUtil;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.KexinApp;

public class AnalyticsTracker {

    /**
     * Null until init runs. This null check makes init do its setup only once, and makes the log
     * methods drop events before then.
     */
    public static DTEventManager.Builder builder;
    // Set when the id was not yet known at init and must be applied later
    public static boolean userIdPending = false;
    public static boolean deviceIdPending = false;


    public static void init(Application application) {
        if (builder == null) {
            AppState appState = AppState.getInstance(application);
            long userId = appState.getAccount().userId;
            String deviceId = Jucore.getInstance().getClientInstance().GetDeviceID("", 0);
            String countryCode = PhoneCallUtil.detectDefaultCountry(application).domainName;
            builder = new DTEventManager.Builder(application);
            builder = builder.setPushUrl("https://events.example/report/log")
                    .setDebug(false)
                    .setAppName("kiki")
                    .setCountryCode(countryCode);
            Log.i("cmga", "d====================" + deviceId + " " + countryCode);
            // A user id of 0 means the account is not known yet, so the id is left for
            // resetUserIdIfPending to apply.
            if (userId != 0) {
                builder = builder.setUserId(userId);
            } else {
                userIdPending = true;
            }
            if (DateTextUtil.isEmpty(deviceId)) {
                deviceIdPending = true;
            } else {
                builder = builder.setDeviceId(deviceId);
            }
            builder.setPushLimitNum(10).setPushTime(1).start();
        }
    }

    public static void resetDeviceIdIfPending() {
        // The flag is cleared only when the builder exists and a non-empty device id is found.
        // Until then, the lookup is repeated on every event.
        if (deviceIdPending) {
            String deviceId = Jucore.getInstance().getClientInstance().GetDeviceID("", 0);
            if (builder != null && !DateTextUtil.isEmpty(deviceId)) {
                Logger.info("CMGA", "resetDeviceId= " + deviceId);
                builder.setDeviceId(deviceId);
                deviceIdPending = false;
            }
        }
    }

    public static void resetUserIdIfPending() {
        if (userIdPending) {
            AppState appState = AppState.getInstance(KexinApp.getInstance());
            long userId = appState.getAccount().userId;
            if (builder != null && userId != 0) {
                Logger.info("CMGA", "resetUserId= " + userId);
                builder.setUserId(userId);
                userIdPending = false;
            }
        }
    }

    public static void resetPendingIds() {
        resetDeviceIdIfPending();
        resetUserIdIfPending();
    }

    public static void logSimpleEvent(String eventName, String eventValue) {
        // Sends an empty label and, through the three-argument overload, a value of 0.
        logEvent(eventName, eventValue, "");
    }

    public static void logEvent(String category, String action, String label, long value) {
        // Events with an empty category or action are dropped without any log.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action)) {
            return;
        }
        if (builder == null) {
            return;
        }
        // Ids that have become known since init are applied first, so this event already carries
        // them.
        resetPendingIds();
        DTEvent.event(category, action, label, value);
    }

    public static void logEvent(String category, String action, String label) {
        logEvent(category, action, label, 0);
    }

    /**
     * Uses the same checks and pending-id step as logEvent, and passes the extra params map on to
     * DTEvent.
     */
    public static void logEventWithParams(String category, String action, String label, long value, Map params) {
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action)) {
            return;
        }
        if (builder == null) {
            return;
        }
        resetPendingIds();
        DTEvent.event(category, action, label, value, params);
    }


}
