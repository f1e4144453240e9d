/*
 * Resets the cached account and then starts CMCoreService with startReason set to startOnInitLock.
 */
package app.login.listeners;

import android.content.Intent;
import android.os.Bundle;

import app.profile.UserProfile;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeStartServiceRunnable implements Runnable {

    public final WelcomeActivity activity;

    public WelcomeStartServiceRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When getKexinData is null the account step is skipped but the service still starts;
        // otherwise the account is set to null and getAccount is called with its result discarded.
        if (WelcomeActivity.getKexinData(activity) != null) {
            WelcomeActivity.getKexinData(activity).setAccount((UserProfile) null);
            WelcomeActivity.getKexinData(activity).getAccount();
        }

        Intent intent = new Intent(activity, CMCoreService.class);
        Bundle bundle = new Bundle();
        bundle.putString("startReason", "startOnInitLock");
        intent.putExtras(bundle);
        activity.startService(intent);
    }
}
