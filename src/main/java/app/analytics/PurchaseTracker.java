/*
 * Prefixes purchase event actions with the source of the purchase flow and passes the event to
 * GaReporter. If no source was set, "pfBuy_from_other->" is stored and used until
 * clearSourcePrefix runs.
 */
package app.analytics;

import android.content.Context;

import app.core.AppState;
import app.util.DateTextUtil;

public class PurchaseTracker {
    public static String sourcePrefix = "";
    
    public static void setSourcePrefix (String source) {
        sourcePrefix = new StringBuffer(source).append("->").toString();
    }

    public static void clearSourcePrefix() {
        sourcePrefix = "";
    }

    public static void logPurchaseEvent(String category, String action, String label, long value) {
        AppState appState = AppState.getInstance();

        if (appState == null) {
            return;
        }
        
        Context context = appState.getContext();
        // Example: with no source set, the action "buy" is logged as "pfBuy_from_other->buy".
        if (DateTextUtil.isEmpty(sourcePrefix)) {
            setSourcePrefix("pfBuy_from_other");
        }

        GaReporter.logEventIfNotNull(context, category, sourcePrefix + action, label, value);

    }
}
