/*
 * Starts or stops device vibration. Single buzzes check the NotificationSettings vibrate flag, and
 * methods without a Context parameter take it from AppState.
 */
package app.util;

import android.content.Context;
import android.os.Vibrator;

import app.core.AppState;
import app.settings.NotificationSettings;

public class VibratorUtils {
    public static void vibrateIfEnabled(Context context) {
        if (new NotificationSettings().isVibrateEnabled()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // Cancelling first keeps a running vibration from overlapping the new one, which lasts
            // 1000 ms.
            vibrator.cancel();
            vibrator.vibrate(1000);
        }
    }

    /**
     * Returns quietly when AppState, its Context or the vibrator service is missing.
     */
    public static void cancelVibration() {
        AppState appState = AppState.getInstance();
        if (appState == null) {
            return;
        }
        Context context = appState.getContext();
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        vibrator.cancel();
    }

    public static void vibrateIfEnabledNow() {
        AppState appState = AppState.getInstance();
        if (appState == null) {
            return;
        }
        Context context = appState.getContext();
        if (context == null) {
            return;
        }
        vibrateIfEnabled(context);
    }

    public static void vibratePattern() {
        AppState appState = AppState.getInstance();
        if (appState == null) {
            return;
        }
        Context context = appState.getContext();
        if (context == null) {
            return;
        }
       Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator patterns alternate wait and buzz durations, so 56 entries of 1000 ms give 28
        // one-second buzzes with one-second gaps, about 56 seconds in total. Repeat index -1 plays
        // the pattern once, and this method does not check the vibrate setting.
        long[] pattern = new long[56];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = 1000;
        }
        vibrator.vibrate(pattern, -1);
    }


}
