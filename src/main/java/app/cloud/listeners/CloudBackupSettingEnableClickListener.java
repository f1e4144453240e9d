/*
 * On tap, checks the 3G/4G backup checkbox and persists true under backupOn3g4gCheckboxStateKey,
 * so the stored setting matches the box.
 */
package app.cloud.listeners;

import android.view.View;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.cloud.CloudBackupSettingActivity;

public class CloudBackupSettingEnableClickListener implements View.OnClickListener {

    public final CloudBackupSettingActivity activity;

    public CloudBackupSettingEnableClickListener(final CloudBackupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Always sets the box to true; this listener never unchecks it.
        CloudBackupSettingActivity.get3g4gCheckBox(activity).setChecked(true);
        SettingDatabase.saveSetting(SettingPrefs.backupOn3g4gCheckboxStateKey, true, activity);
    }

}
