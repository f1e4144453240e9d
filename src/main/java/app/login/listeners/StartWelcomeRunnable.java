/*
 * Moves from an AdActivity to WelcomeActivity. The activity's launcher app is passed under two
 * extras, the fromAnotherApp key and the data-migration caller key, before the new activity starts
 * and the ad activity finishes.
 */
package app.login.listeners;

import android.content.Intent;

import app.telvivex.db.SettingPrefs;
import app.util.Logger;
import ws.cysano.im.ui.login_registe.AdActivity;
import ws.cysano.im.ui.login_registe.WelcomeActivity;

/**
 * Runnable that launches WelcomeActivity from AdActivity.
 */
public class StartWelcomeRunnable implements Runnable {

    public final AdActivity activity;

    public StartWelcomeRunnable(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtra("fromAnotherApp", AdActivity.getLauncherApp(activity));
        intent.putExtra(SettingPrefs.dataMigrateCallerKey, AdActivity.getLauncherApp(activity));
        Logger.info("DataMigrate", activity.getPackageName()
                + " want to start WelcomeActivity with params from:AdActivity,caller:"
                + AdActivity.getLauncherApp(activity));
        activity.startActivity(intent);
        // Finishing removes the ad screen, so back navigation does not return to it.
        activity.finish();
    }
}
