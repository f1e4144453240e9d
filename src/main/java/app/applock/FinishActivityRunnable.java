/*
 * Clears the stored applock_pwdstatus flag and then closes the password activity, the same exit
 * steps the submit listeners take after a correct password.
 */
package app.applock;

import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class FinishActivityRunnable implements Runnable {
    public final AppLockPwdActivity activity;

    public FinishActivityRunnable(AppLockPwdActivity activity) {
        this.activity = activity;
    }

    @Override 
    public void run() {
        SettingPrefs.putBoolean2("applock_pwdstatus", false, activity);
        activity.finish();
    }
}
