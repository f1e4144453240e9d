/*
 * Logs the user's agreement together with the backup file, then calls restoreBackup on the welcome
 * screen, so the log entry comes first.
 */
package app.login.listeners;

import android.view.View;

import app.util.Logger;
import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeRestoreAgreeListener implements View.OnClickListener {
    public final WelcomeActivity activity;

    public WelcomeRestoreAgreeListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger.info(WelcomeActivity.getLogTag(), "user agree DB Restore " + WelcomeActivity.getBackupFile(activity));
        activity.restoreBackup();
    }
}
