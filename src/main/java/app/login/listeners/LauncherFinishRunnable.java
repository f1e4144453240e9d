/*
 * Runnable that finishes the launcher activity when run, so whoever posts it decides when the
 * activity closes.
 */
package app.login.listeners;

import ws.cysano.im.ui.login_registe.LauncherActivity;

public class LauncherFinishRunnable implements Runnable {
    public final LauncherActivity activity;

    public LauncherFinishRunnable(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
