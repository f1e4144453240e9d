/*
 * Guards events and sends each one-time event only once before handing events to NoOpTracker.
 * logEventIfNotNull drops any event that lacks a context, category or action. logInstallOnce and
 * reportGaOnce keep a boolean flag in SettingPrefs so each key is reported at most once. Both skip
 * the actual report on debuggable builds but still set the flag.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.telvivex.db.SettingPrefs;
import app.util.FileUtils;

public class GaReporter {
    
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            // The flag test is true only for debuggable builds. Any exception, such as one from a
            // null context, leaves the result false.
            debuggable = (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {

        }
        return debuggable;
    }

    public static void onActivityStarted(Activity activity) {
        return;
    }
    
    public static void reportActivity(Activity activity) {
        try {
           NoOpTracker.recordPage(activity.getLocalClassName());
        } catch (Exception e) {
        }

    }
    
    public static void logEventIfNotNull(Context context, String category, String action,
            String label, long value) {
        if (category == null || context == null || action == null) {
            return;
        }

        NoOpTracker.recordEvent(category, action, label, value);
    }

    public static void logInstallOnce(Context context, String PrefKey, String category, String action,
                                      String label) {
        if (category == null || context == null || action == null || PrefKey == null) {
            return;
        }

        // The flag is written even when a debug build skipped the event, so a debug run still uses
        // up the single report.
        if (!SettingPrefs.getBoolean2(PrefKey, context)) {
            if (!isDebuggable(context)) {
                NoOpTracker.recordEvent(category, action, label, 0);
            }
            SettingPrefs.putBoolean2(PrefKey, true, context);
        }

    }
    
    public static void reportGaOnce(Context context, String event) {
        if (event == null || context == null) {
            return;
        }
        
        // "Download" is also suppressed once either install flag is set, so it is reported only if
        // no install has been recorded.
        if (event.equals("Download")) {
            if (!SettingPrefs.getBoolean2(event + "_ga", context)
                    && !SettingPrefs.getBoolean2("Install_ga", context) &&
                    !SettingPrefs.getBoolean2("AllMarkets_Install", context)) {

            } else {
                return;
            }
            
        } else {
            if (!SettingPrefs.getBoolean2(event + "_ga", context)) {

            } else {
                return;
            }
            
        }
        
        if (!isDebuggable(context)) {

            String markName = FileUtils.getMarketName(context);
            // Each event is recorded twice: once under "Total" and once under the market name from
            // FileUtils.
            NoOpTracker.recordEvent("AllMarkets", "Total", event, 0);
            NoOpTracker.recordEvent("AllMarkets", markName, event, 0);
        }

        // Example: for the event "Register", the flag key is "Register_ga".
        SettingPrefs.putBoolean2(event + "_ga", true, context);
    }

}
