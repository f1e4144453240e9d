/*
 * Holds one slide setup, a transition key, a duration index and two flags, and reads the duration
 * and transition key and value string arrays from the app's resources.
 */
package app.settings;

import android.content.Context;

import ws.cysano.sentry.R;

public class SlideSettings {
    public String transitionKey;
    public int durationIndex;
    public boolean flagOne;
    public boolean flagTwo;

    /**
     * Each call reads the array from resources again; nothing is cached here.
     */
    public static String[] getSlideDurations(Context context) {
        return context.getResources().getStringArray(R.array.slide_durations);
    }

    public static String[] getSlideTransitionKeys(Context context) {
        return context.getResources().getStringArray(R.array.slide_trasitions_key);
    }

    public static String[] getSlideTransitionValues(Context context) {
        return context.getResources().getStringArray(R.array.slide_trasitions_value);
    }
}
