/*
 * Offers page, event and setting recording methods whose bodies are empty. Callers such as
 * GaReporter can call them, and nothing is recorded.
 */
package app.analytics;

import android.content.Context;

public class NoOpTracker {

    public static void recordPage(String page) {
        // No-op
    }

    public static void recordEvent(String eventId, String page, String key, long eventValue) {
        // No-op
    }

    public static void recordSetting(Context context, boolean isOn, int type, String param) {
        // No-op
    }
}
