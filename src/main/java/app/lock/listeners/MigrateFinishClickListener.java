/*
 * Completes the data migration when the finish button is clicked. It marks migration as checked
 * and done in the settings, writes the same value to migrate.log in the log directory, sends
 * feedback and returns RESULT_OK to the caller.
 */
package app.lock.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.model.net.AppPaths;
import app.photo.FileUtil;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import ws.cysano.im.ui.others.MigrateFourthStepActivity;

public class MigrateFinishClickListener implements View.OnClickListener {

    public final MigrateFourthStepActivity activity;

    public MigrateFinishClickListener(MigrateFourthStepActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		SettingDatabase.saveSetting(SettingPrefs.dataMigrateCheckedKey, true, activity);
		SettingDatabase.saveSetting(SettingPrefs.dataMigrateKey, SettingPrefs.oneValue, activity);
		FileUtil.writeText(AppPaths.logDir, "migrate.log", SettingPrefs.oneValue);

		// 回调
		MigrateFourthStepActivity.sendFeedback(activity, SettingPrefs.oneValue);

		Intent data = new Intent();
		data.putExtra("DATA_MIGRATE_CHECKED", true);
		// The result has to be set before finish so that the caller receives DATA_MIGRATE_CHECKED
		// as true.
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
