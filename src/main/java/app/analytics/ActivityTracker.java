/*
 * Prefixes each event action with the current page name and passes the event to GaReporter. Until
 * setPagePrefix runs, actions are sent with no prefix.
 */
package app.analytics;

import android.content.Context;

import app.core.AppState;

public class ActivityTracker {
    public static String pagePrefix = "";
    
    public static void setPagePrefix (String page) {
        // Example: page "Dial" gives the prefix "Dial->", so the action "tap" is logged as
        // "Dial->tap".
        pagePrefix = new StringBuffer(page).append("->").toString();
    }
    
    public static void logPageEvent(String category, String action, String label, long value) {
        AppState appState = AppState.getInstance();

        if (appState == null) {
            return;
        }
        
        Context context = appState.getContext();
        
        GaReporter.logEventIfNotNull(context, category, pagePrefix + action, label, value);
    }
}
