/*
 * Keeps a once-a-day gate on the gift trial's free chance. If the gate has expired, startTrial
 * stamps a new request time and asks the server for trial info and the profile. Otherwise it loads
 * the stored free-chance count into GiftTrialManager. setFreeChance writes that count to both the
 * manager and storage, so the next startTrial reads it back.
 */
package app.telvivex.dial;

import android.content.Context;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.profile.ProfileRequests;

import ws.cysano.im.JucoreAdp.CbImplement.CommonRestCall;

public class GiftTrialHelper {
    public GiftTrialHelper() {
    }

    public static void startTrial() {
        final String FREECHANCE_CALLTIME = "PhoneNumberFreeChanceCallTime";
        Context context = AppState.getInstance().getContext();
        if (isFreeChanceExpired()) {
            // Stamping the time before sending the requests restarts the 24-hour window, so any
            // call within the next day takes the else branch.
            SettingDatabase.saveSetting(FREECHANCE_CALLTIME, System.currentTimeMillis(), context);
            CommonRestCall.requestTrialNumberInfo();
            long account = AppState.getInstance().getAccount().accountId;
            ProfileRequests.fetchProfile(account);
        } else {
            final String FREECHANCE_CONFIG = "PhoneNumberFreeChance";
            GiftTrialManager.getInstance().freeChance = SettingDatabase.getIntSetting(FREECHANCE_CONFIG, context);
        }
    }

    public static boolean isFreeChanceExpired() {
        Context context = AppState.getInstance().getContext();
        long currentTime = System.currentTimeMillis();
        final String FREECHANCE_LASTCALLTIME = "PhoneNumberFreeChanceCallTime";
        long lastReqTime = SettingDatabase.getLongSetting(FREECHANCE_LASTCALLTIME, context);
        // No stored time means the info was never requested, so it counts as expired. Otherwise
        // 8.64E7 ms is 24 hours; a stamp 90,000,000 ms old is therefore expired.
        if (0L == lastReqTime) return true;
        else return currentTime - lastReqTime >= 8.64E7F;
    }

    /**
     * GiftTrialManager freeChance = freeChance
     * SettingDatabase freeChance = freeChance
     *
     * @param freeChance int
     */
    public static void setFreeChance(int freeChance) {
        Context context = AppState.getInstance().getContext();
        GiftTrialManager.getInstance().freeChance = freeChance;
        final String FREECHANCE_CONFIG = "PhoneNumberFreeChance";
        SettingDatabase.saveSetting(FREECHANCE_CONFIG, freeChance, context);
    }
}
