package app.trial.feature;

import android.content.Context;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;

public class FeatureTrialChecker {
    public FeatureTrialChecker() {
    }

    public static boolean isTrialAvailable() {
        AppState appState = AppState.getInstance();
        Context context = appState.getContext();
        if (context == null) return false;
        int code = getTrialNumber(context);
        if (code == 0) return false;    //disable
        if (code == 10) return true;    //100%
        long userNumber = appState.getAccount().userNumber;
        // Users with no positive number are never in the trial share.
        if (userNumber <= 0L) return false;
        // the last digit of the number decides whether this user is in the trial share
        String s = String.valueOf(userNumber);
        // The last digit must be below code. With code 3, digits 0, 1 and 2 pass, so 1232 is in
        // and 1237 is out: roughly 30%.
        if (Integer.parseInt(s.substring(s.length() - 1)) < code) return true;
        else return false;
    }

    /**
     * @param context Context
     * @return trial rate = from server / 10
     * as least 10%, as most 100%.
     */
    public static int getTrialNumber(Context context) {
        final String FEATURED_NUMBER_TRIAL_ENABLED = "featuredNumTrialEnabled";
        int i = SettingDatabase.getIntSetting(FEATURED_NUMBER_TRIAL_ENABLED, context);
        // Maps the stored value to tenths: 5 gives 0 (off), 45 gives 4, and 250 gives 10
        // (everyone).
        if (i < 10) return 0;            //disable, 0.0 - 1.0
        else if (i >= 10 && i <= 100) return i / 10;    //10-100 enable
        else return 10;                        // > 100, 100%
    }
}
