/*
 * Clears the welcome screen's restoring flag and logs the refusal with the backup file; unlike the
 * migrate refusal it does not exit the screen.
 */
package app.login.listeners;

import android.view.View;

import app.util.Logger;
import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeRestoreRefuseListener implements View.OnClickListener {
    public final WelcomeActivity activity;

    public WelcomeRestoreRefuseListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WelcomeActivity.setRestoring(activity, false);
        Logger.info(WelcomeActivity.getLogTag(), "user refuse DB Restore " + WelcomeActivity.getBackupFile(activity));
    }
}
