/*
 * Tracks a market promotion using a stored counter and key in SettingPrefs and a fixed time window
 * checked against the clock. resetMarketState zeroes the counter that hasMarketTimes tests.
 * isMarketPeriod needs a logged-in user before it compares the current time with the window.
 */
package app.market;

import android.content.Context;

import java.util.Date;

import app.telvivex.db.SettingPrefs;
import app.core.AppState;

public class MarketPromotion {
    static public void resetMarketState(Context context) {
        SettingPrefs.putInt2("marketTimes", 0, context);
        SettingPrefs.putString2("marketKID", "", context);
    }

    public static boolean hasMarketTimes(Context context) {
        int times = SettingPrefs.getInt2("marketTimes", context);
        if (times > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMarketPeriod() {
        if (AppState.getInstance().getCurrentUser() == null) {
            return false;
        }

        // promotion runs from 12 March 2014 until the end of 20 March 2014
        Date startDate = new Date(114, 2, 12, 0, 0, 0);
        long startTime = startDate.getTime();

        // Hour 24 makes the lenient Date roll over to midnight of the next day. Both bounds use
        // the device's local time zone, and both comparisons are strict, so a time equal to a
        // bound does not count.
        Date endDate = new Date(114, 2, 20, 24, 0, 0);
        long endTime = endDate.getTime();

        long timeNow = System.currentTimeMillis();

        if (startTime < timeNow && endTime > timeNow) {
            return true;
        } else {
            return false;
        }

    }
}
