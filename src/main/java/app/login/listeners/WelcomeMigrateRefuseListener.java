/*
 * When the user refuses the restore, logs the refusal together with the backup file and then exits
 * the welcome screen through invokeExit.
 */
package app.login.listeners;

import android.view.View;

import app.util.Logger;
import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeMigrateRefuseListener implements View.OnClickListener {
    public final WelcomeActivity activity;

    public WelcomeMigrateRefuseListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger.info(WelcomeActivity.getLogTag(), "DIALOG_MIGRATE_DATA_UNCOMPLETED user refuse DB Restore " + WelcomeActivity.getBackupFile(activity));
        WelcomeActivity.invokeExit(activity);
    }
}
